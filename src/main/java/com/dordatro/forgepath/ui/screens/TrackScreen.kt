/*
 * Edits today's body metrics and lists every diary entry, newest first. Each field's text is
 * seeded once from today's entry, converted into the profile's units, and kept in remembered
 * state. Save parses all six fields, converts length and weight back to metric, and patches
 * today's entry through vm.patchDiary. That state change refreshes the BMI card and the history.
 * Kilograms are converted with Nutrition, and centimetres with the 2.54 factor.
 */
package com.dordatro.forgepath.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dordatro.forgepath.ForgePathViewModel
import com.dordatro.forgepath.data.Nutrition

/** Today's body log, typed in the profile's units and stored metric, then the diary's history. */
@Composable
fun TrackScreen(vm: ForgePathViewModel) {
    val state by vm.state.collectAsState()
    val p = state.profile()
    val imperial = p.units() == "imperial"
    val today = vm.diaryToday()
    // Formats to one decimal place, and null becomes empty text; for example 72.0 shows as "72.0".
    fun shown(v: Double?) = v?.let { "%.1f".format(it) } ?: ""
    // remember has no keys, so the text is taken from the entry only when the screen first
    // composes. Later changes, such as a units switch, do not reseed it while the screen stays
    // composed.
    var weight by remember { mutableStateOf(shown(today.weightKg?.let { if (imperial) Nutrition.kgToLb(it) else it })) }
    // For example, a stored 81.28 cm shows as "32.0" under imperial.
    var waist by remember { mutableStateOf(shown(today.waistCm?.let { if (imperial) it / 2.54 else it })) }
    var sleep by remember { mutableStateOf(shown(today.sleepHours)) }
    var energy by remember { mutableStateOf(today.energy?.toString() ?: "") }
    var water by remember { mutableStateOf(today.waterMl?.toString() ?: "") }
    var notes by remember { mutableStateOf(today.notes ?: "") }
    // Sorting on the date string gives date order when dates are yyyy-mm-dd strings.
    val history = state.diary().values.sortedByDescending { it.date() }

    Column(
        Modifier
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Today's log", style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(weight, { weight = it }, label = { Text(if (imperial) "Weight (lb)" else "Weight (kg)") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(waist, { waist = it }, label = { Text(if (imperial) "Waist (in)" else "Waist (cm)") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(sleep, { sleep = it }, label = { Text("Sleep (hours)") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(energy, { energy = it }, label = { Text("Energy (1–5)") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(water, { water = it }, label = { Text("Water (ml)") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(notes, { notes = it }, label = { Text("Notes") }, modifier = Modifier.fillMaxWidth())
        Button(
            onClick = {
                // An empty or non-numeric field stores null for that metric.
                vm.patchDiary(today.date()) {
                    // Every metric is overwritten on each save, so clearing one field erases that
                    // stored value. Energy outside 1..5 is stored as null, so "6" saves nothing,
                    // and blank notes are stored as null.
                    it.copy(
                        weightKg = weight.trim().toDoubleOrNull()?.let { w -> if (imperial) Nutrition.lbToKg(w) else w },
                        waistCm = waist.trim().toDoubleOrNull()?.let { w -> if (imperial) w * 2.54 else w },
                        sleepHours = sleep.trim().toDoubleOrNull(),
                        energy = energy.trim().toIntOrNull()?.takeIf { e -> e in 1..5 },
                        waterMl = water.trim().toIntOrNull(),
                        notes = notes.ifBlank { null },
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Save today's log") }

        // BMI uses the newest logged weight, else the profile's weight.
        val latest = history.firstNotNullOfOrNull { it.weightKg } ?: p.weightKg
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Height ${Nutrition.formatHeight(p.heightCm, p.units())}  ·  Weight ${Nutrition.formatWeight(latest, p.units())}")
                // Uses the same latest weight as the line above, together with the profile's
                // height.
                Text("BMI %.1f".format(Nutrition.bmi(latest, p.heightCm)))
            }
        }

        Text("History", style = MaterialTheme.typography.headlineMedium)
        if (history.isEmpty()) Text("Nothing logged yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Only the metrics present are joined, so an entry with none shows just the date, the
        // workout line and any notes.
        history.forEach { e ->
            val metrics = listOfNotNull(
                e.weightKg?.let { Nutrition.formatWeight(it, p.units()) },
                e.waistCm?.let { if (imperial) "waist %.1f in".format(it / 2.54) else "waist %.1f cm".format(it) },
                e.sleepHours?.let { "sleep %.1f h".format(it) },
                e.energy?.let { "energy $it/5" },
                e.waterMl?.let { "water $it ml" },
            )
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(e.date(), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // An entry with no stored title shows "No workout", even when its completed
                    // flag is set.
                    Text("${e.workoutTitle ?: "No workout"}  ·  ${if (e.workoutCompleted) "completed" else "not completed"}")
                    if (metrics.isNotEmpty()) Text(metrics.joinToString("  ·  "))
                    e.notes?.let { Text(it) }
                }
            }
        }
    }
}
