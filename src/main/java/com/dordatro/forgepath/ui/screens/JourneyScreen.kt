/*
 * Shows where the user stands on their training level and how their diary adds up. The view
 * model's state is collected as Compose state, so any change to the profile or diary recomposes
 * the screen. The level's heading and body text are looked up in Journey.copy by the profile's
 * level key. Every figure comes from one Journey.stats call over the profile and the diary. The
 * first card shows running totals, and the second shows the next milestone with a progress bar.
 */
package com.dordatro.forgepath.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dordatro.forgepath.ForgePathViewModel
import com.dordatro.forgepath.data.Dates
import com.dordatro.forgepath.data.Journey
import com.dordatro.forgepath.data.Nutrition

/** Where the user stands on the path: the level's copy and the figures from the diary. */
@Composable
fun JourneyScreen(vm: ForgePathViewModel) {
    val state by vm.state.collectAsState()
    val p = state.profile()
    // An unknown level key falls back to the "beginner" entry, and getValue throws if that entry
    // is absent as well.
    val level = Journey.copy[p.plevel()] ?: Journey.copy.getValue("beginner")
    // Computed once per recomposition; every figure below reads a field of st rather than
    // recalculating.
    val st = Journey.stats(p, state.diary())

    Column(
        Modifier
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("${level.name}  ·  ${level.phase}", style = MaterialTheme.typography.headlineMedium)
        Text(level.body, color = MaterialTheme.colorScheme.onSurfaceVariant)

        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("Started ${Dates.pretty(st.start)}  ·  week ${st.weeks}, day ${st.elapsed}")
                Text("Sessions completed: ${st.completed}")
                Text("Days logged: ${st.loggedDays}")
                Text("Current streak: ${st.streak} days")
                // The count comes from the stats, but the weekly target is read straight from the
                // profile's daysPerWeek.
                Text("This week: ${st.weekComplete} of ${p.daysPerWeek} sessions")
                // The delta is formatted in the profile's unit system, so the same diary reads
                // differently under metric and imperial.
                Text("Weight change: ${Nutrition.formatWeight(st.weightDelta, p.units())}")
            }
        }

        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("Next milestone", style = MaterialTheme.typography.titleLarge)
                Text(st.nextLabel)
                // The progress is passed as a lambda, so the indicator reads it when drawing; it
                // draws a fraction, with 0 empty and 1 full.
                LinearProgressIndicator(progress = { st.progressToNext }, modifier = Modifier.fillMaxWidth())
                Text("${st.completed} / ${st.nextNeed} sessions", color = MaterialTheme.colorScheme.onSurfaceVariant)
                // If the suggested key has no copy entry, the raw key is shown instead of a level
                // name.
                Text("Suggested level: ${Journey.copy[st.suggested]?.name ?: st.suggested}")
            }
        }
    }
}
