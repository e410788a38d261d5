/*
 * Renders the week screen and turns its meal selection into navigation, using the shared view
 * model and controller.
 */
package com.dordatro.forgepath.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dordatro.forgepath.ForgePathViewModel
import com.dordatro.forgepath.ui.screens.WeekScreen

class WeekDestination(private val vm: ForgePathViewModel, private val nav: NavHostController) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The trailing lambda takes an id from the week screen and opens "meal/{id}", the same
        // route the library's meal callback uses.
        WeekScreen(vm) { nav.navigate("meal/$it") }
    }
}
