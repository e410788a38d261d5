/*
 * Renders the about screen for a navigation entry and sends its single callback to the "guide"
 * route.
 */
package com.dordatro.forgepath.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dordatro.forgepath.ui.screens.AboutScreen

class AboutDestination(private val nav: NavHostController) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // launchSingleTop stops repeated taps from stacking another "guide" entry when one is
        // already on top.
        AboutScreen({ nav.navigate("guide") { launchSingleTop = true } })
    }
}
