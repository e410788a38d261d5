/*
 * Shows today's plan and targets, and turns every checkbox into a write to today's diary entry.
 * The plan comes from vm.todayPlan() and is kept across recompositions until the profile or date
 * changes. Each checked state is re-read from vm.diaryToday() on every recomposition. Each tick
 * calls vm.patchDiary with the plan's date and a copy function; the resulting state change
 * recomposes the screen with the new ticks. Names fall back to raw ids when the catalog has no
 * entry, and tapping a name navigates to the "exercise/", "meal/" or "supplement/" route for that
 * id.
 */
package com.dordatro.forgepath.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.dordatro.forgepath.ForgePathViewModel
import com.dordatro.forgepath.data.Dates
import com.dordatro.forgepath.data.LoggedExercise
import com.dordatro.forgepath.data.LoggedSet
import com.dordatro.forgepath.data.MealLog
import com.dordatro.forgepath.data.Nutrition
import com.dordatro.forgepath.data.SupplementLog

/** Today's plan and targets, with ticks that log the day into the diary. */
@Composable
fun TodayScreen(nav: NavHostController, vm: ForgePathViewModel) {
    // Collecting the state is what makes a patched diary show up, since each recomposition
    // re-reads the entry below.
    val state by vm.state.collectAsState()
    val p = state.profile()
    // Rebuilt only when the profile or the date changes, not on every tick below.
    val plan = remember(p, Dates.todayIso()) { vm.todayPlan() }
    // Calorie and macro targets are recomputed from the profile and the catalog goal matching its
    // goal key.
    val t = Nutrition.targets(p, vm.catalog.goal(p.pgoal()))
    // Each tick below reads what the diary holds for today, so it survives leaving the tab.
    val entry = vm.diaryToday()

    Column(
        Modifier
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(Dates.pretty(plan.date), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(plan.title, style = MaterialTheme.typography.headlineMedium)
        Text(plan.focus, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text("${plan.minutes} min  ·  ${plan.intensity}")
        Text(plan.coaching)
        // Ticking also stores the plan's title, and unticking keeps the title but clears the flag;
        // the Track history prints both.
        Tick("Workout complete", entry.workoutCompleted) { done ->
            vm.patchDiary(plan.date) { it.copy(workoutCompleted = done, workoutTitle = plan.title) }
        }

        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Today's targets", style = MaterialTheme.typography.titleLarge)
                Text("${t.calories} kcal  ·  Protein ${t.protein} g  ·  Carbs ${t.carbs} g  ·  Fat ${t.fat} g")
                Text("BMR ${t.bmr}  ·  TDEE ${t.tdee}", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }

        // The card order fixes the order of checkboxes on screen: the workout tick, then warm-up,
        // main and finisher items, then meals, then supplements.
        listOf("Warm-up" to plan.warmup, "Main" to plan.main, "Finisher" to plan.finisher).forEach { (hdr, list) ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(hdr, style = MaterialTheme.typography.titleLarge)
                    list.forEach { pe ->
                        val name = vm.catalog.exercise(pe.exerciseId)?.ename() ?: pe.exerciseId
                        // An exercise reads as done when any logged set for that id is done, even
                        // if other sets are not.
                        val done = entry.lifts().any { it.exerciseId == pe.exerciseId && it.sets.orEmpty().any { s -> s.done } }
                        Item(name, pe.prescription, done, { nav.navigate("exercise/${pe.exerciseId}") }) { now ->
                            vm.patchDiary(plan.date) {
                                // Any earlier log for this exercise is dropped, and one log with a
                                // single set holding the new tick is appended, so repeated taps
                                // never duplicate it. For example, ticking then unticking leaves
                                // one entry with LoggedSet(done = false), and any earlier sets for
                                // that exercise are lost.
                                it.copy(loggedExercises = it.lifts().filter { l -> l.exerciseId != pe.exerciseId } +
                                    LoggedExercise(pe.exerciseId, name, pe.prescription, listOf(LoggedSet(done = now))))
                            }
                        }
                    }
                }
            }
        }

        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Meals", style = MaterialTheme.typography.titleLarge)
                plan.meals.forEach { pm ->
                    val meal = vm.catalog.meal(pm.mealId)
                    val name = meal?.mname() ?: pm.mealId
                    // A meal counts as eaten only when a log for its id has eaten set to true.
                    val eaten = entry.meals().any { it.mealId == pm.mealId && it.eaten }
                    Item(
                        "${pm.slot.replaceFirstChar { it.uppercase() }}: $name",
                        "${meal?.calories ?: 0} kcal  ·  P ${meal?.protein ?: 0}  C ${meal?.carbs ?: 0}  F ${meal?.fat ?: 0}",
                        eaten, { nav.navigate("meal/${pm.mealId}") },
                    ) { now ->
                        vm.patchDiary(plan.date) {
                            // The same replace-then-append pattern is used, so the changed meal
                            // log moves to the end of the list.
                            it.copy(mealsLogged = it.meals().filter { m -> m.mealId != pm.mealId } + MealLog(pm.mealId, name, now))
                        }
                    }
                }
            }
        }

        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Supplements", style = MaterialTheme.typography.titleLarge)
                plan.supplements.forEach { id ->
                    val s = vm.catalog.supplement(id)
                    val name = s?.sname() ?: id
                    val taken = entry.supps().any { it.supplementId == id && it.taken }
                    // A missing supplement leaves dosage and timing empty on either side of the
                    // separator.
                    Item(name, "${s?.dosage ?: ""}  ·  ${s?.timing ?: ""}", taken, { nav.navigate("supplement/$id") }) { now ->
                        vm.patchDiary(plan.date) {
                            it.copy(supplementsLogged = it.supps().filter { l -> l.supplementId != id } + SupplementLog(id, name, now))
                        }
                    }
                }
            }
        }
    }
}

/** A labelled checkbox; tapping anywhere on the row toggles it. */
@Composable
private fun Tick(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is the toggle target, and the Checkbox gets a null callback. This yields one
    // toggleable node per tick rather than two nested ones.
    Row(
        Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = checked, onCheckedChange = null)
        Text(label, Modifier.padding(start = 8.dp))
    }
}

/** A plan line: the checkbox logs it, a tap on the text opens its detail. */
@Composable
private fun Item(title: String, sub: String, checked: Boolean, onOpen: () -> Unit, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Here the checkbox alone toggles, so tapping the text beside it navigates without
        // changing the log.
        Checkbox(checked = checked, onCheckedChange = onChange)
        // weight(1f) stretches the clickable text over the rest of the row's width.
        Column(Modifier.weight(1f).clickable(onClick = onOpen)) {
            Text(title)
            Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
