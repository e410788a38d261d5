/*
 * Renders one meal's details, taking the meal id from the back-stack entry's arguments.
 */
package com.dordatro.forgepath.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.dordatro.forgepath.ForgePathViewModel
import com.dordatro.forgepath.ui.screens.MealDetailScreen

class MealDetailDestination(private val vm: ForgePathViewModel) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A null arguments bundle or a missing "id" key both fall back to an empty string, so the
        // screen always gets a non-null String.
        MealDetailScreen(vm, entry.arguments?.getString("id") ?: "")
    }
}
