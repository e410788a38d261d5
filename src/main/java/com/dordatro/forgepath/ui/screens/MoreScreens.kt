/*
 * Compose screens for settings, the about page, a summary of today's plan before printing, and
 * detail pages for exercises, meals and supplements. Screens that take the view model collect its
 * state flow, so they recompose whenever that state changes. Each settings control builds a
 * changed copy of the profile and hands it to vm.setProfile; nothing here edits a profile in
 * place. Detail screens look up their item in vm.catalog by id and emit no UI when the lookup
 * returns null. Printing itself belongs to the caller: the print screen only shows what today's
 * plan contains and then calls onPrint.
 */
package com.dordatro.forgepath.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dordatro.forgepath.Brand
import com.dordatro.forgepath.ForgePathViewModel
import com.dordatro.forgepath.data.Dates
import com.dordatro.forgepath.data.Equipment
import com.dordatro.forgepath.data.Profile

// ---------------- Settings ----------------

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SettingsScreen(vm: ForgePathViewModel) {
    // collectAsState turns the state flow into Compose state, so every new state recomposes this
    // screen and rebuilds p from it.
    val state by vm.state.collectAsState()
    // Every chip and slider lambda below copies this snapshot of the profile, so each edit starts
    // from the profile as of the last recomposition.
    val p = state.profile()
    Column(
        Modifier
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Settings", style = MaterialTheme.typography.headlineMedium)

        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Appearance")
                // Only the exact value "light" counts as light, so any other stored theme value
                // shows as dark. Toggling the switch always writes one of the two known values.
                val dark = state.theme() != "light"
                Switch(
                    checked = dark,
                    onCheckedChange = { vm.setTheme(if (it) "dark" else "light") }
                )
                Text(if (dark) "Dark" else "Light")
            }
        }

        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Level", style = MaterialTheme.typography.titleLarge)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    levelChips(p, vm)
                }
                // days per week
                Text("Days per week: ${p.daysPerWeek}")
                // With steps = 4, the slider gets four stops between its ends, so it has six
                // positions from 2 to 7. toInt truncates and coerceIn keeps the stored value in
                // 2..7; for example, 5.0 becomes 5.
                Slider(
                    value = p.daysPerWeek.toFloat(),
                    onValueChange = { vm.setProfile(p.copy(daysPerWeek = it.toInt().coerceIn(2, 7))) },
                    valueRange = 2f..7f, steps = 4
                )

                Text("Goal")
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { goalChips(vm, p) }

                Text("Equipment")
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { equipmentChips(p, vm) }

                Text("Units")
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { unitsChips(p, vm) }

                Text("Meal emphasis")
                Text(
                    "The 7-day plan prefers these plates.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { emphasisChips(p, vm) }
            }
        }

        // Tapping calls vm.resetAll right away; this screen shows no confirmation before it does.
        OutlinedButton(
            onClick = { vm.resetAll() },
            modifier = Modifier.fillMaxWidth()
        ) { resetLabel() }
    }
}

// Each chip row shows the profile's current choice and saves a tap as a new profile, with the
// choices and labels of the onboarding wizard.

@Composable
private fun levelChips(p: Profile, vm: ForgePathViewModel) {
    // The stored level is the lowercase id, and only the label is capitalised, so "intermediate"
    // is shown as "Intermediate". A chip is selected when p.plevel() equals its id.
    listOf("beginner", "intermediate", "expert").forEach { l ->
        FilterChip(selected = p.plevel() == l, onClick = { vm.setProfile(p.copy(level = l)) }, label = { Text(l.replaceFirstChar { it.uppercase() }) })
    }
}

@Composable
private fun goalChips(vm: ForgePathViewModel, p: Profile) {
    // Goal chips come from the catalog, not a fixed list. Selection compares p.pgoal() with each
    // goal's gid(), and a tap stores that gid.
    vm.catalog.catalog.goals().forEach { g ->
        FilterChip(selected = p.pgoal() == g.gid(), onClick = { vm.setProfile(p.copy(goal = g.gid())) }, label = { Text(g.gname()) })
    }
}

@Composable
private fun equipmentChips(p: Profile, vm: ForgePathViewModel) {
    // This chip works as a toggle: if the gear set already holds e, it is removed, otherwise it is
    // added. For example, {e} becomes {} and {} becomes {e}. Several items can be selected at
    // once.
    Equipment.all.forEach { (e, label) ->
        FilterChip(
            selected = p.gear.contains(e),
            onClick = { vm.setProfile(p.copy(equipment = if (p.gear.contains(e)) p.gear - e else p.gear + e)) },
            label = { Text(label) },
        )
    }
}

@Composable
private fun unitsChips(p: Profile, vm: ForgePathViewModel) {
    // The profile stores the id, such as "metric", and the chip shows the label next to it. Only
    // one unit system is selected at a time.
    listOf("imperial" to "Feet & pounds", "metric" to "Metric").forEach { (u, label) ->
        FilterChip(selected = p.units() == u, onClick = { vm.setProfile(p.copy(unitSystem = u)) }, label = { Text(label) })
    }
}

@Composable
private fun emphasisChips(p: Profile, vm: ForgePathViewModel) {
    // Diet flags toggle the same way as equipment, using p.diets(), so any mix of the three can be
    // on. The screen's caption says the 7-day plan favours these choices.
    listOf("animal-protein" to "Beef / chicken / turkey", "keto" to "Keto", "gluten-free" to "Gluten-free").forEach { (id, label) ->
        FilterChip(
            selected = p.diets().contains(id),
            onClick = { vm.setProfile(p.copy(dietFlags = if (p.diets().contains(id)) p.diets() - id else p.diets() + id)) },
            label = { Text(label) },
        )
    }
}

@Composable
private fun resetLabel() = Text("Reset all data")

// ---------------- About ----------------

@Composable
fun AboutScreen(onGuide: () -> Unit = {}) {
    // The context is read during composition because startActivity in the click lambda below needs
    // it.
    val ctx = LocalContext.current
    Column(
        Modifier
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The heading joins the app name and the version with one space.
        Text("${Brand.APP_NAME} ${Brand.APP_VERSION}", style = MaterialTheme.typography.displayLarge)
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                aboutCardContent()
            }
        }
        Text("ForgePath is a coaching companion that takes a beginner through intermediate work into expert-level training. Plans adapt to goals and common health conditions. The Week tab previews seven days and builds a shopping list you can uncheck and print. Backups are versioned JSON you name and save where you want.")
        Button(
            onClick = onGuide,
            modifier = Modifier.fillMaxWidth()
        ) { guideLabel() }
        // An ACTION_VIEW intent hands the tip link to whichever installed app handles it. The same
        // link is also shown as plain text below the button.
        Button(
            onClick = {
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://cash.app/\$ExampleHandle")))
            },
            modifier = Modifier.fillMaxWidth()
        ) { cashLabel() }
        Text("https://cash.app/\$ExampleHandle", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(
            Brand.DISCLAIMER,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

@Composable
private fun aboutCardContent() {
    // Each row shows one Brand constant with a fixed label; the version appears here again as well
    // as in the heading.
    RowKV("Version", Brand.APP_VERSION)
    RowKV("Developer", Brand.DEVELOPER)
    RowKV("Company", Brand.COMPANY)
    RowKV("Website", Brand.DOMAIN)
    RowKV("Support", Brand.SUPPORT_EMAIL)
}

@Composable
private fun guideLabel() = Text("Open the User Guide")

@Composable
private fun cashLabel() = Text("Leave a tip")

@Composable
private fun RowKV(k: String, v: String) {
    // RowKV puts the key above the value and draws the key in the muted onSurfaceVariant colour.
    Column(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(k, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(v)
    }
}

// ---------------- Print today's plan (system print) ----------------

@Composable
fun PrintScreen(vm: ForgePathViewModel, onPrint: () -> Unit) {
    val state by vm.state.collectAsState()
    // The plan is computed again on every recomposition from the current profile and today's ISO
    // date, so a profile change or a new day gives a new plan.
    val plan = vm.engine.getDayPlan(state.profile(), Dates.todayIso())
    Column(
        Modifier
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Print today\u2019s plan", style = MaterialTheme.typography.headlineMedium)
        Text("${plan.title}  \u00b7  ${Dates.pretty(plan.date)}  \u00b7  ${plan.minutes} min")
        Text(plan.focus)
        // The exercise count adds up the three blocks. For example, 3 warmup, 5 main and 2
        // finisher items show as 10 exercises.
        Text("${plan.warmup.size + plan.main.size + plan.finisher.size} exercises  \u00b7  ${plan.meals.size} meals  \u00b7  ${plan.supplements.size} supplements")
        // This button does no printing itself; it only calls the onPrint callback it was given.
        Button(onClick = onPrint, modifier = Modifier.fillMaxWidth()) { printLabel() }
        Text(
            "Uses the system print sheet. Choose Save as PDF to keep a file. For groceries, open Week → Print checked list — this screen is today\u2019s session, not the shopping list.",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            Brand.DISCLAIMER,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

@Composable
private fun printLabel() = Text("Print or save as PDF")

// ---------------- Detail screens (exercise / meal / supplement) ----------------

@Composable
fun ExerciseDetailScreen(vm: ForgePathViewModel, id: String) {
    // If the id is not in the catalog, the function returns before it collects state and draws
    // nothing.
    val e = vm.catalog.exercise(id) ?: return
    val state by vm.state.collectAsState()
    val p = state.profile()
    Column(
        Modifier
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(e.ename(), style = MaterialTheme.typography.headlineMedium)
        Text("${e.category}  \u00b7  ${e.pattern}  \u00b7  ${e.impact} impact  \u00b7  ${e.muscles().joinToString()}")
        // A null description, body impact or health impact on this screen is shown as an empty
        // Text rather than hidden.
        Text(e.description ?: "")
        Text("How to", style = MaterialTheme.typography.titleLarge)
        // Steps are numbered from 1 by adding 1 to the zero-based index.
        e.steps().forEachIndexed { i, s -> Text("${i + 1}. $s") }
        Text("Cues", style = MaterialTheme.typography.titleLarge)
        e.cues().forEach { Text("\u2022 $it") }
        // Prescription and modification both depend on the profile's level, so changing the level
        // in settings changes this text.
        Text("Prescription: ${vm.catalog.prescription(e, p.plevel())}")
        Text("Modification: ${vm.catalog.modification(e, p.plevel())}")
        Text("Body impact", style = MaterialTheme.typography.titleLarge)
        Text(e.bodyImpact ?: "")
        Text("Health impact", style = MaterialTheme.typography.titleLarge)
        Text(e.healthImpact ?: "")
        // condition-aware notes for the user's selected conditions
        p.conditionIds.forEach { cid ->
            val n = e.notes()[cid] ?: return@forEach
            // Only conditions the user selected that also have a note on this exercise get this
            // far, because the line above skips the rest with return@forEach. A condition missing
            // from the catalog is shown by its raw id.
            val name = vm.catalog.condition(cid)?.cname() ?: cid
            Text("$name: ${n.fit} \u2014 ${n.note}")
        }
    }
}

@Composable
fun MealDetailScreen(vm: ForgePathViewModel, id: String) {
    // If the meal is not in the catalog, the screen draws nothing. This screen does not read the
    // profile.
    val m = vm.catalog.meal(id) ?: return
    Column(
        Modifier
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(m.mname(), style = MaterialTheme.typography.headlineMedium)
        // The header row shows the macros in the order protein, carbs, fat, with the figures
        // exactly as stored.
        Text("${m.type}  \u00b7  ${m.calories} kcal  \u00b7  P ${m.protein}  C ${m.carbs}  F ${m.fat}  \u00b7  ${m.minutes} min  \u00b7  ${m.servings} serving")
        Text("Ingredients", style = MaterialTheme.typography.titleLarge)
        m.ingredients().forEach { Text("\u2022 $it") }
        Text("Prep", style = MaterialTheme.typography.titleLarge)
        m.steps().forEachIndexed { i, s -> Text("${i + 1}. $s") }
        Text("Storage: ${m.storage}")
        Text("Body impact", style = MaterialTheme.typography.titleLarge)
        Text(m.bodyImpact ?: "")
        Text("Health impact", style = MaterialTheme.typography.titleLarge)
        Text(m.healthImpact ?: "")
        // Unlike the exercise screen, this lists every condition note on the meal, not only the
        // conditions in the user's profile.
        m.notes().forEach { (cid, n) ->
            val name = vm.catalog.condition(cid)?.cname() ?: cid
            Text("$name: ${n.fit} \u2014 ${n.note}")
        }
    }
}

@Composable
fun SupplementDetailScreen(vm: ForgePathViewModel, id: String) {
    // If the supplement is not in the catalog, the screen draws nothing.
    val s = vm.catalog.supplement(id) ?: return
    Column(
        Modifier
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(s.sname(), style = MaterialTheme.typography.headlineMedium)
        Text("${s.category}  \u00b7  ${s.dosage}  \u00b7  ${s.timing}")
        Text("Evidence: ${s.evidence}")
        Text("Who it\u2019s for: ${s.whoFor}")
        Text("Body impact", style = MaterialTheme.typography.titleLarge)
        Text(s.bodyImpact ?: "")
        Text("Health impact", style = MaterialTheme.typography.titleLarge)
        Text(s.healthImpact ?: "")
        Text("Food first: ${s.foodFirst}")
        // Cautions are drawn in the theme's error colour so they stand apart from the other
        // fields.
        Text("Cautions: ${s.cautions}", color = MaterialTheme.colorScheme.error)
        // As on the meal screen, every condition note is listed, with the raw id shown when the
        // catalog has no name for it.
        s.notes().forEach { (cid, n) ->
            val name = vm.catalog.condition(cid)?.cname() ?: cid
            Text("$name: ${n.fit} \u2014 ${n.note}")
        }
    }
}
