/*
 * Shows a searchable, tabbed catalog of exercises, meals and supplements from the view model's
 * catalog, and passes the id of a tapped card to the matching callback. The selected tab, search
 * text and meal tag are remembered local state, so any change recomposes the screen and filters
 * the lists again from scratch. All three tabs share one lower-cased query, and the meals tab adds
 * a single-choice tag filter on top of it.
 */
package com.dordatro.forgepath.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dordatro.forgepath.ForgePathViewModel

@Composable
fun LibraryScreen(vm: ForgePathViewModel, onExercise: (String) -> Unit, onMeal: (String) -> Unit, onSupp: (String) -> Unit) {
    // Index 0 shows exercises and 1 shows meals. Any other value falls to the supplements branch
    // of the when below.
    var tab by remember { mutableIntStateOf(0) }
    var q by remember { mutableStateOf("") }
    // An empty tag means the "All" chip is selected and no tag filtering happens.
    var mealTag by remember { mutableStateOf("") }
    val cat = vm.catalog.catalog

    Column(Modifier.padding(top = 8.dp)) {
        ScrollableTabRow(selectedTabIndex = tab) {
            // Labels show the unfiltered totals, so "Meals (12)" stays at 12 while the search
            // narrows the list below it.
            listOf("Exercises (${cat.exercises().size})", "Meals (${cat.meals().size})", "Supplements (${cat.supplements().size})").forEachIndexed { i, t ->
                Tab(selected = tab == i, onClick = { tab = i }, text = { Text(t) })
            }
        }
        OutlinedTextField(value = q, onValueChange = { q = it }, modifier = Modifier.fillMaxWidth().padding(16.dp), label = { Text("Search") })
        // The query is lower-cased once here and reused by every tab. A blank or whitespace-only
        // query matches everything because isBlank is checked first.
        val s = q.lowercase()
        Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            when (tab) {
                // An exercise matches when its name or its pattern contains the query. A null
                // pattern counts as empty, so that exercise can match only by name.
                0 -> cat.exercises().filter { s.isBlank() || it.ename().lowercase().contains(s) || (it.pattern ?: "").contains(s, ignoreCase = true) }.forEach { e ->
                    Card(Modifier.fillMaxWidth().clickable { onExercise(e.eid()) }) {
                        Column(Modifier.padding(14.dp)) {
                            Text(e.ename(), style = MaterialTheme.typography.titleLarge)
                            Text("${e.category}  ·  ${e.pattern}  ·  ${e.impact} impact", color = MaterialTheme.colorScheme.onSurfaceVariant)
                            // A null bodyImpact shows as empty text, and longer text is cut to two
                            // lines.
                            Text(e.bodyImpact ?: "", maxLines = 2)
                        }
                    }
                }
                // A meal must pass both the name query and the tag check. With tag "beef", a meal
                // tagged only "animal-protein" is dropped. With tag "animal-protein", a meal
                // tagged ["beef","keto"] passes.
                1 -> {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(bottom = 8.dp)) {
                        // Each pair holds a tag value and its chip label. Tapping a chip sets the
                        // tag rather than toggling it, so only "All" clears the filter.
                        listOf("" to "All", "animal-protein" to "Animal protein", "keto" to "Keto", "gluten-free" to "Gluten-free", "beef" to "Beef", "chicken" to "Chicken", "turkey" to "Turkey").forEach { (tag, label) ->
                            FilterChip(selected = mealTag == tag, onClick = { mealTag = tag }, label = { Text(label) })
                        }
                    }
                    // "animal-protein" also matches meals tagged with a specific meat
                    cat.meals().filter {
                        (s.isBlank() || it.mname().lowercase().contains(s)) &&
                        (mealTag.isEmpty() || (it.tags ?: emptyList()).contains(mealTag) || (mealTag == "animal-protein" && (it.tags ?: emptyList()).any { t -> t in listOf("beef","chicken","turkey","animal-protein") }))
                    }.forEach { m ->
                        Card(Modifier.fillMaxWidth().clickable { onMeal(m.mid()) }) {
                            Column(Modifier.padding(14.dp)) {
                                Text(m.mname(), style = MaterialTheme.typography.titleLarge)
                                Text("${m.type}  ·  ${m.calories} kcal  ·  ${m.minutes} min", color = MaterialTheme.colorScheme.onSurfaceVariant)
                                Text(m.bodyImpact ?: "", maxLines = 2)
                            }
                        }
                    }
                }
                else -> cat.supplements().filter { s.isBlank() || it.sname().lowercase().contains(s) }.forEach { sp ->
                    Card(Modifier.fillMaxWidth().clickable { onSupp(sp.sid()) }) {
                        // Supplements are matched on their name only, while exercises also match
                        // on their pattern.
                        Column(Modifier.padding(14.dp)) {
                            Text(sp.sname(), style = MaterialTheme.typography.titleLarge)
                            Text("${sp.category}  ·  ${sp.dosage}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                            Text(sp.bodyImpact ?: "", maxLines = 2)
                        }
                    }
                }
            }
        }
    }
}
