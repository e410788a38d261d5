/*
 * Shows the library screen and turns each of its three selection callbacks into a navigation to a
 * route carrying the chosen id.
 */
package com.dordatro.forgepath.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dordatro.forgepath.ForgePathViewModel
import com.dordatro.forgepath.ui.screens.LibraryScreen

class LibraryDestination(private val vm: ForgePathViewModel, private val nav: NavHostController) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Callbacks map by position to the exercise, meal and supplement routes; none sets
        // launchSingleTop, so each call pushes a new entry.
        LibraryScreen(
            vm,
            { nav.navigate("exercise/$it") },
            { nav.navigate("meal/$it") },
            { nav.navigate("supplement/$it") })
    }
}
