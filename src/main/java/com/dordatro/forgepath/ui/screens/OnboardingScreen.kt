/*
 * Runs a six-page onboarding wizard that gathers a user's details into screen-local saveable state
 * and, on the last page, packs them into a Profile passed to vm.finishOnboarding. The integer step
 * picks which block of the when renders, and the Continue and Back buttons move it forward or
 * back. Goal and condition choices come from the view model's catalog, and equipment choices come
 * from Equipment.all. Height and weight are kept in metric whatever unit system is shown. The
 * first page also offers the user guide callback and vm.loadDemo as alternatives to filling in the
 * pages.
 */
package com.dordatro.forgepath.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dordatro.forgepath.Brand
import com.dordatro.forgepath.ForgePathViewModel
import com.dordatro.forgepath.data.Equipment
import com.dordatro.forgepath.data.Nutrition
import com.dordatro.forgepath.data.Profile

@Composable
fun OnboardingScreen(vm: ForgePathViewModel, onOpenGuide: () -> Unit = {}) {
    // Wizard page index: pages 0 to 4 have their own branches and page 5 falls to the else branch.
    // Every answer below lives only in this composable (kept across recreation) until the final
    // button builds the Profile.
    var step by rememberSaveable { mutableIntStateOf(0) }
    // A blank name is not rejected; at submit it is replaced by "Athlete".
    var name by rememberSaveable { mutableStateOf("") }
    // Default 30; the page-1 slider keeps it within 16 to 80.
    var age by rememberSaveable { mutableIntStateOf(30) }
    var sex by rememberSaveable { mutableStateOf("female") }
    // Only changes how page 2 shows and edits height and weight; the stored values below stay in
    // centimetres and kilograms in both modes.
    var units by rememberSaveable { mutableStateOf("imperial") }
    // Always centimetres, so switching units never rescales it.
    var heightCm by rememberSaveable { mutableDoubleStateOf(168.0) }
    // Always kilograms; the imperial slider converts pounds back to kilograms on every move.
    var weightKg by rememberSaveable { mutableDoubleStateOf(70.0) }
    var goal by rememberSaveable { mutableStateOf("general-health") }
    // A set, so a condition toggled on twice cannot appear twice; it becomes a list only at
    // submit.
    var conditions by rememberSaveable { mutableStateOf(setOf<String>()) }
    var level by rememberSaveable { mutableStateOf("beginner") }
    // Starts with "none" selected; if the user deselects everything, submit puts "none" back.
    var gear by rememberSaveable { mutableStateOf(setOf("none")) }
    var days by rememberSaveable { mutableIntStateOf(3) }
    var diets by rememberSaveable { mutableStateOf(setOf<String>()) }

    // Option lists read from the view model's catalog each time this composable runs.
    val goals = vm.catalog.catalog.goals()
    val conds = vm.catalog.catalog.conditions()
    // Must equal the page index of the else branch, because step < lastStep decides between
    // Continue and the build button.
    val lastStep = 5

    // Scrolling lets the longer pages, such as the goal and condition lists, run past the screen
    // height.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text("ForgePath", style = MaterialTheme.typography.displayLarge)
        Text("A coaching path from beginner to expert.", color = MaterialTheme.colorScheme.onSurfaceVariant)

        when (step) {
            0 -> {
                Text("From first session to expert.", style = MaterialTheme.typography.headlineMedium)
                Text(
                    "ForgePath builds a daily path — training, meal prep, and supplements — around your goal and health conditions. " +
                        "Preview seven days, build a shopping list, and keep records on this device.",
                )
                Text(
                    Brand.DISCLAIMER,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            1 -> {
                OutlinedTextField(name, { name = it }, label = { Text("What should we call you?") }, modifier = Modifier.fillMaxWidth())
                Text("Age: $age")
                // The slider reports a float, and toInt truncates, so 45.8 becomes 45; coerceIn
                // pins the result to 16 to 80.
                Slider(value = age.toFloat(), valueRange = 16f..80f, onValueChange = { age = it.toInt().coerceIn(16, 80) })
                Text("Sex")
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("female", "male", "other").forEach { s ->
                        FilterChip(selected = sex == s, onClick = { sex = s }, label = { Text(s.replaceFirstChar { it.uppercase() }) })
                    }
                }
            }
            2 -> {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(selected = units == "imperial", onClick = { units = "imperial" }, label = { Text("Feet & pounds") })
                    FilterChip(selected = units == "metric", onClick = { units = "metric" }, label = { Text("Metric") })
                }
                if (units == "imperial") {
                    // The pair is shown as feet then inches in the label below.
                    val fi = Nutrition.cmToFtIn(heightCm)
                    Text("Height: ${fi.first}'${fi.second}\"")
                    // Even in imperial mode this slider moves centimetres over 140 to 210; only
                    // the label is converted.
                    Slider(value = heightCm.toFloat(), valueRange = 140f..210f, onValueChange = { heightCm = it.toDouble() })
                    Text("Weight: ${Nutrition.formatWeight(weightKg, "imperial")}")
                    // This slider works in pounds over 90 to 400: its position is the stored
                    // kilograms converted to pounds, and each change is converted back before
                    // storing.
                    Slider(
                        value = Nutrition.kgToLb(weightKg).toFloat(),
                        valueRange = 90f..400f,
                        onValueChange = { weightKg = Nutrition.lbToKg(it.toDouble()) },
                    )
                } else {
                    // toInt truncates, so 168.7 cm shows as 168 cm while the stored value keeps
                    // its fraction.
                    Text("Height: ${heightCm.toInt()} cm")
                    Slider(value = heightCm.toFloat(), valueRange = 140f..210f, onValueChange = { heightCm = it.toDouble() })
                    Text("Weight: ${weightKg.toInt()} kg")
                    // Metric weight range is 40 to 180 kg; switching units keeps the same stored
                    // kilograms.
                    Slider(value = weightKg.toFloat(), valueRange = 40f..180f, onValueChange = { weightKg = it.toDouble() })
                }
            }
            3 -> {
                Text("Primary goal", style = MaterialTheme.typography.titleLarge)
                // Single choice: selecting a chip replaces goal with that item's gid, and only the
                // selected goal shows its summary.
                goals.forEach { g ->
                    FilterChip(
                        selected = goal == g.gid(),
                        onClick = { goal = g.gid() },
                        label = { Text(g.gname()) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    if (goal == g.gid()) {
                        // A goal with no summary shows an empty line rather than being skipped.
                        Text(g.summary ?: "", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
            4 -> {
                Text("Health notes (optional)", style = MaterialTheme.typography.titleLarge)
                Text("Plans adapt. This is not a diagnosis.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                // Multiple choice: each chip toggles its cid in or out of the conditions set.
                conds.forEach { c ->
                    FilterChip(
                        selected = conditions.contains(c.cid()),
                        onClick = {
                            conditions = if (conditions.contains(c.cid())) conditions - c.cid() else conditions + c.cid()
                        },
                        label = { Text(c.cname()) },
                    )
                    if (conditions.contains(c.cid())) {
                        Text(c.summary ?: "", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
            else -> {
                Text("How you train", style = MaterialTheme.typography.titleLarge)
                Text("Level")
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("beginner", "intermediate", "expert").forEach { l ->
                        FilterChip(selected = level == l, onClick = { level = l }, label = { Text(l.replaceFirstChar { it.uppercase() }) })
                    }
                }
                Text("Days per week: $days")
                // steps = 4 splits 2 to 7 into six stops, so the slider snaps to whole days;
                // coerceIn still guards the truncated value.
                Slider(value = days.toFloat(), valueRange = 2f..7f, steps = 4, onValueChange = { days = it.toInt().coerceIn(2, 7) })
                Text("Equipment")
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each Equipment.all entry is destructured into the id stored in gear and the
                    // label shown on the chip.
                    Equipment.all.forEach { (e, label) ->
                        FilterChip(
                            selected = gear.contains(e),
                            onClick = { gear = if (gear.contains(e)) gear - e else gear + e },
                            label = { Text(label) },
                        )
                    }
                }
                Text("Meal emphasis (optional)")
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // These three ids are the only diet flags this screen can produce; they reach
                    // the profile as dietFlags.
                    listOf(
                        "animal-protein" to "Beef / chicken / turkey",
                        "keto" to "Keto",
                        "gluten-free" to "Gluten-free",
                    ).forEach { (id, label) ->
                        FilterChip(
                            selected = diets.contains(id),
                            onClick = { diets = if (diets.contains(id)) diets - id else diets + id },
                            label = { Text(label) },
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(8.dp))
        // Pages 0 to 4 show Continue; only page 5 shows the button that builds the profile.
        if (step < lastStep) {
            Button(onClick = { step++ }, modifier = Modifier.fillMaxWidth()) { Text("Continue") }
        } else {
            Button(
                onClick = {
                    vm.finishOnboarding(
                        Profile(
                            name = name.ifBlank { "Athlete" },
                            age = age,
                            sex = sex,
                            heightCm = heightCm,
                            weightKg = weightKg,
                            goal = goal,
                            conditions = conditions.toList(),
                            level = level,
                            equipment = gear.toList().ifEmpty { listOf("none") },
                            daysPerWeek = days,
                            unitSystem = units,
                            dietFlags = diets.toList(),
                        ),
                    )
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Build my ForgePath") }
        }
        // Hidden on page 0, so step never goes below zero.
        if (step > 0) {
            OutlinedButton(onClick = { step-- }, modifier = Modifier.fillMaxWidth()) { Text("Back") }
        }
        // The guide and demo actions appear only on the opening page.
        if (step == 0) {
            OutlinedButton(onClick = onOpenGuide, modifier = Modifier.fillMaxWidth()) { Text("Read User Guide") }
            // Leaves the wizard answers unused; what the demo sets up is decided by vm.loadDemo.
            OutlinedButton(onClick = { vm.loadDemo() }, modifier = Modifier.fillMaxWidth()) { Text("Try demo athlete") }
            Text(
                "Before using ForgePath for yourself, load the demo athlete to see how it functions and read the User Guide.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
