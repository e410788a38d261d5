/*
 * Shows a seven-day plan starting today and a shopping list built from the meals in that plan. The
 * screen reads the view model's state for the profile and the set of keys the user already has.
 * The engine builds the plans, and `Shopping.fromPlans` turns them into list items. Toggling an
 * item changes that set through the view model, which recomposes the screen with the new checkbox
 * states. The print button sends only the items whose keys are not in the set.
 */
package com.dordatro.forgepath.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.dordatro.forgepath.ForgePathViewModel
import com.dordatro.forgepath.data.Dates
import com.dordatro.forgepath.data.PdfPrinter
import com.dordatro.forgepath.data.Shopping

/** 7-day plan + aggregated shopping list (check = need to buy). */
@Composable
fun WeekScreen(vm: ForgePathViewModel, onMeal: (String) -> Unit) {
    // Collecting the state as Compose state makes any change to profile or have-set recompose this
    // screen.
    val state by vm.state.collectAsState()
    val p = state.profile()
    val have = state.have()
    val start = Dates.todayIso()
    // Plans cover 7 days starting today and are rebuilt only when p or the date changes, not on
    // every recomposition.
    val plans = remember(p, start) { vm.engine.getWeekPlans(p, start, 7) }
    // Items are rebuilt only when `plans` changes, so toggling an item recomputes just its checked
    // flag below, not the whole list.
    val items = remember(plans) { Shopping.fromPlans(plans, vm.catalog) }
    val ctx = LocalContext.current

    Column(
        Modifier
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("7-day plan", style = MaterialTheme.typography.headlineMedium)
        Text(
            "Training, meals, and a shopping list. Uncheck food you already have, then print the rest.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // The filter runs at click time against `have` from the latest composition. For example,
        // with items A, B and C and have = {B}, only A and C are printed.
        Button(
            onClick = {
                val need = items.filter { it.key !in have }
                PdfPrinter.printShopping(ctx, start, need)
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Print shopping list") }

        for (plan in plans) {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(Dates.pretty(plan.date), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(
                        "${plan.title}  ·  ${if (plan.isRest) "Recovery" else "${plan.minutes} min"}",
                        style = MaterialTheme.typography.titleLarge,
                    )
                    Text(plan.focus, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    for (pm in plan.meals) {
                        val meal = vm.catalog.meal(pm.mealId)
                        // When the catalog has no meal for this id, the line shows the raw
                        // `mealId` and is not clickable.
                        val open = meal != null
                        Text(
                            "${pm.slot.replaceFirstChar { it.uppercase() }}: ${meal?.mname() ?: pm.mealId}",
                            modifier = Modifier.clickable(enabled = open) {
                                // The callback receives the catalog meal's `mid()`, not
                                // `pm.mealId` as written in the plan.
                                meal?.mid()?.let(onMeal)
                            },
                        )
                    }
                }
            }
        }

        Text("Shopping list", style = MaterialTheme.typography.headlineMedium)
        Text(
            "Checked = still need. Uncheck items already in the kitchen.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The heading and hint above still show when the list is empty; only this message is
        // added.
        if (items.isEmpty()) {
            Text("No meals on this week’s plan.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        for (item in items) {
            // Checked means still needed, so the flag is the inverse of membership in `have`.
            val need = item.key !in have
            Card(Modifier.fillMaxWidth()) {
                // The row and the checkbox both call the same toggle, so a tap anywhere on the row
                // flips the item.
                Row(
                    Modifier
                        .padding(10.dp)
                        .clickable { vm.toggleShoppingHave(item.key) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked = need, onCheckedChange = { vm.toggleShoppingHave(item.key) })
                    Column(Modifier.weight(1f)) {
                        // The multiplier is appended only when count exceeds one; a count of 3
                        // renders as label followed by "  ×3".
                        Text(item.label + if (item.count > 1) "  ×${item.count}" else "")
                        // The item's `from` entries are joined with ", " and shown on the second
                        // line.
                        Text(
                            item.from.joinToString(", "),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}
