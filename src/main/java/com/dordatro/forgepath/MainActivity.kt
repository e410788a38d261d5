/*
 * Hosts the Compose UI: it obtains the activity-scoped view model and passes it to the root
 * composable, with the window drawn edge to edge.
 */
package com.dordatro.forgepath

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import com.dordatro.forgepath.ui.ForgePathRoot

class MainActivity : ComponentActivity() {
    /**
     * The viewModels delegate returns the same instance across configuration changes such as
     * rotation.
     */
    private val vm: ForgePathViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent { ForgePathRoot(vm) }
    }
}
