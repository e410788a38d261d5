/*
 * Adapts the settings screen to a navigation destination, giving it the shared view model and
 * ignoring the animation scope and back-stack entry.
 */
package com.dordatro.forgepath.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.dordatro.forgepath.ForgePathViewModel
import com.dordatro.forgepath.ui.screens.SettingsScreen

class SettingsDestination(private val vm: ForgePathViewModel) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SettingsScreen(vm)
    }
}
