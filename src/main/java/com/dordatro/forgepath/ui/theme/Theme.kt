package com.dordatro.forgepath.ui.theme

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.dordatro.forgepath.R

/** The app's colours, read from the current scheme so they follow the dark/light choice. */
object Forge {
    val Primary: Color @Composable get() = MaterialTheme.colorScheme.primary
    val TextPrimary: Color @Composable get() = MaterialTheme.colorScheme.onSurface
    val Surface: Color @Composable get() = MaterialTheme.colorScheme.surface
}

/**
 * Charcoal and parchment swap between background and text. Sage is the primary colour on dark and
 * the selection colour in both, so text on it stays charcoal.
 */
@Composable
fun ForgePathTheme(dark: Boolean, content: @Composable () -> Unit) {
    val charcoal = colorResource(R.color.charcoal)
    val parchment = colorResource(R.color.parchment)
    val sage = colorResource(R.color.sage)
    val colors = if (dark) {
        darkColorScheme(
            primary = sage, onPrimary = charcoal, secondaryContainer = sage, onSecondaryContainer = charcoal,
            background = charcoal, onBackground = parchment, surface = charcoal, onSurface = parchment,
        )
    } else {
        lightColorScheme(
            primary = charcoal, onPrimary = parchment, secondaryContainer = sage, onSecondaryContainer = charcoal,
            background = parchment, onBackground = charcoal, surface = parchment, onSurface = charcoal,
        )
    }
    MaterialTheme(colorScheme = colors) {
        Surface(Modifier.fillMaxSize(), color = colors.background, content = content)
    }
}
