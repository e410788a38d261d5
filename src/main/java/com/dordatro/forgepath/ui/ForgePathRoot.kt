/*
 * Builds the app's top-level Compose shell. It reads the view model's state to choose the theme.
 * It shows only the onboarding flow, or the guide opened from it, until the profile marks
 * onboarding complete. After that it shows a Scaffold with a top bar, an overflow menu, a bottom
 * tab bar and a NavHost holding every screen route. Backup and restore go through the system
 * document pickers, and snackbars report the outcome. A backup runs in order: the menu opens the
 * naming dialog, Save stores the name and launches the create-document picker, and the picker's
 * callback writes the exported JSON.
 */
package com.dordatro.forgepath.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.LocalLibrary
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.dordatro.forgepath.ForgePathViewModel
import com.dordatro.forgepath.data.Backup
import com.dordatro.forgepath.data.PdfPrinter
import com.dordatro.forgepath.ui.screens.ExerciseDetailScreen
import com.dordatro.forgepath.ui.screens.GuideScreen
import com.dordatro.forgepath.ui.screens.OnboardingScreen
import com.dordatro.forgepath.ui.screens.PrintScreen
import com.dordatro.forgepath.ui.screens.TodayScreen
import com.dordatro.forgepath.ui.theme.Forge
import com.dordatro.forgepath.ui.theme.ForgePathTheme
import kotlinx.coroutines.launch

/** One bottom-bar entry: its route, label and icon. */
private class Tab(val route: String, val label: String, val icon: ImageVector)

// Bottom navigation tabs.
private val tabs = listOf(
    Tab("today", "Today", Icons.Filled.Today),
    Tab("week", "Week", Icons.Filled.DateRange),
    Tab("journey", "Journey", Icons.Filled.Timeline),
    Tab("library", "Library", Icons.Filled.LocalLibrary),
    Tab("track", "Track", Icons.Filled.ShowChart)
)

/** The app shell: onboarding until finished, then tabs. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForgePathRoot(vm: ForgePathViewModel) {
    /**
     * Each new state value recomposes this whole root, so theme, onboarding gate, title and menu
     * all follow the latest state.
     */
    val state by vm.state.collectAsState()
    val profile = state.profile()
    // Anything but an explicit light theme is dark.
    val dark = state.theme() != "light"
    ForgePathTheme(dark = dark) {

    if (!profile.onboardingComplete) {
        // Until onboarding is complete: the onboarding questions, with the guide reachable from them.
        var showWelcomeGuide by remember { mutableStateOf(false) }
        // While the flag is set, the guide replaces the onboarding screen entirely, and its back
        // action clears the flag to return.
        if (showWelcomeGuide) {
            GuideScreen(onBack = { showWelcomeGuide = false })
        } else {
            // The trailing lambda is the onboarding screen's way of opening the guide.
            OnboardingScreen(vm) { showWelcomeGuide = true }
        }
        // Returning from the theme lambda leaves everything below uncomposed, so the nav
        // controller, launchers and dialog state exist only once onboarding is complete.
        return@ForgePathTheme
    }

    val nav = rememberNavController()
    val back by nav.currentBackStackEntryAsState()
    // Before the back stack has an entry the route falls back to "today", the start destination,
    // so title and bottom bar still have a route to match.
    val route = back?.destination?.route ?: "today"

    val context = LocalContext.current
    // The snackbar host and coroutine scope are remembered because the picker callbacks are not
    // suspend functions and must launch showSnackbar in a scope that outlives them.
    val snack = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Overflow menu in the top bar.
    var menu by remember { mutableStateOf(false) }

    // --- Backup export: ask for a filename, then write where the user chooses ---
    var backupOpen by remember { mutableStateOf(false) }
    // Starts from the default filename, but each time the menu's save item is used it is replaced
    // with the name held in state.
    var backupName by remember { mutableStateOf(Backup.defaultFilename()) }
    // The launcher receives a suggested file name and returns the chosen URI, or null when the
    // user cancels, in which case nothing happens.
    val backup = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri ->
        if (uri != null) {
            // The JSON is exported at the moment the user picks a location, so the file holds the
            // workspace as it is then; use closes the stream after writing.
            context.contentResolver.openOutputStream(uri)?.use { os ->
                os.write(vm.exportJson().toByteArray(Charsets.UTF_8))
            }
            scope.launch { snack.showSnackbar("Backup saved") }
        }
    }

    // --- Restore: pick a file and import it ---
    val restore = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri != null) {
            // A null stream and an empty file both end up as a blank string and take the "Nothing
            // to import" branch instead of reaching importJson; a file that doesn't parse takes it
            // too, and the workspace stays as it was.
            val json = context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() } ?: ""
            // The blank check short-circuits, so importJson is never called with an empty string;
            // runCatching turns any exception it throws into a failure instead of crashing the
            // callback.
            if (json.isBlank() || runCatching { vm.importJson(json) }.isFailure) {
                scope.launch { snack.showSnackbar("Nothing to import from that file") }
            } else {
                // Reached only when the file had content and importJson returned without throwing.
                scope.launch { snack.showSnackbar("Imported — your workspace was restored") }
            }
        }
    }

    // Top bar title for the current route.
    val title = when {
        // The destination's route is the registered pattern such as "exercise/{id}", not the
        // filled-in path, so prefix matching covers every id.
        route.startsWith("exercise/") -> "Exercise"
        route.startsWith("meal/") -> "Meal"
        route.startsWith("supplement/") -> "Supplement"
        route == "settings" -> "Settings"
        route == "about" -> "About"
        route == "guide" -> "User Guide"
        route == "print" -> "Print"
        route == "week" -> "7-day plan"
        route == "journey" -> "Journey"
        route == "library" -> "Library"
        route == "track" -> "Track"
        else -> "ForgePath"
    }

    // The content padding from the Scaffold is passed to the NavHost so screens sit between the
    // top bar and the bottom bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(
                            "ForgePath",
                            color = Forge.Primary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(title, color = Forge.TextPrimary, fontWeight = FontWeight.Bold)
                    }
                },
                navigationIcon = {
                    // A back arrow when there is a screen to go back to; Settings otherwise.
                    if (nav.previousBackStackEntry != null) {
                        // Popping returns to whatever screen opened this one, such as a tab below
                        // a detail screen.
                        IconButton(onClick = { nav.popBackStack() }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    } else {
                        // launchSingleTop stops repeated taps from stacking several Settings
                        // entries on the back stack.
                        IconButton(onClick = { nav.navigate("settings") { launchSingleTop = true } }) {
                            Icon(Icons.Filled.Settings, contentDescription = "Settings")
                        }
                    }
                },
                actions = {
                    Box {
                        // The flag only opens the menu; each item below closes it before acting,
                        // and tapping outside closes it through onDismissRequest.
                        IconButton(onClick = { menu = true }) {
                            Icon(Icons.Filled.MoreVert, contentDescription = "Options")
                        }
                        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                            DropdownMenuItem(
                                text = { Text("Open the whole program…") },
                                onClick = { menu = false; nav.navigate("print") }
                            )
                            DropdownMenuItem(
                                text = { Text("Save a backup…") },
                                onClick = { menu = false; backupName = state.backupName(); backupOpen = true }
                            )
                            DropdownMenuItem(
                                text = { Text("Restore from a file…") },
                                onClick = {
                                    menu = false
                                    restore.launch(arrayOf("application/json", "text/plain", "*/*"))
                                }
                            )
                            DropdownMenuItem(
                                text = { Text("User Guide") },
                                onClick = { menu = false; nav.navigate("guide") { launchSingleTop = true } }
                            )
                            DropdownMenuItem(
                                text = { Text("Settings") },
                                onClick = { menu = false; nav.navigate("settings") { launchSingleTop = true } }
                            )
                            DropdownMenuItem(
                                text = { Text("About") },
                                onClick = { menu = false; nav.navigate("about") { launchSingleTop = true } }
                            )
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Forge.Surface)
            )
        },
        bottomBar = {
            val onTab = route == "today" || route == "week" || route == "journey"
                || route == "library" || route == "track"
            if (onTab) {
                // The bottom bar appears only on the five tab routes; details, settings, about,
                // guide and print screens hide it.
                NavigationBar(containerColor = Forge.Surface) {
                    tabs.forEach { tab ->
                        NavigationBarItem(
                            selected = route == tab.route,
                            onClick = {
                                nav.navigate(tab.route) {
                                    // Each tab switch pops back to "today" and saves the state of
                                    // the screens it pops. Going today → week → track leaves the
                                    // stack as today, track, with week's state kept for later.
                                    popUpTo("today") { saveState = true }
                                    // launchSingleTop stops a tap on the current tab from pushing
                                    // a second copy of it.
                                    launchSingleTop = true
                                    // Returning to a tab restores the state saved when it was
                                    // popped, instead of starting it fresh.
                                    restoreState = true
                                }
                            },
                            icon = { Icon(tab.icon, contentDescription = tab.label) },
                            label = { Text(tab.label, fontSize = 11.sp) }
                        )
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snack) }
    ) { padding ->
        NavHost(nav, startDestination = "today", Modifier.padding(padding)) {
            composable("today") { TodayScreen(nav, vm) }
            // These destination builders return a composable function that is called here with the
            // AnimatedContentScope receiver and the back stack entry.
            composable("week") { WeekDestination(vm, nav)(this, it) }
            composable("journey") { JourneyDestination(vm)(this, it) }
            composable("library") { LibraryDestination(vm, nav)(this, it) }
            composable("track") { TrackDestination(vm)(this, it) }
            composable("settings") { SettingsDestination(vm)(this, it) }
            composable("about") { AboutDestination(nav)(this, it) }
            // The guide is reachable both from the menu and during onboarding; here its back
            // action pops the nav stack instead of toggling a flag.
            composable("guide") { GuideScreen(onBack = { nav.popBackStack() }) }
            composable("print") {
                // The print action prints today's plan with the profile read in this composition
                // and the view model's catalog.
                PrintScreen(vm) { PdfPrinter.printDay(context, profile, vm.todayPlan(), vm.catalog) }
            }
            composable(
                "exercise/{id}",
                arguments = listOf(navArgument("id") { type = NavType.StringType })
            ) { e -> ExerciseDetailScreen(vm, e.arguments?.getString("id") ?: "") }
            composable(
                "meal/{id}",
                arguments = listOf(navArgument("id") { type = NavType.StringType })
            ) { MealDetailDestination(vm)(this, it) }
            composable(
                "supplement/{id}",
                arguments = listOf(navArgument("id") { type = NavType.StringType })
            ) { SupplementDetailDestination(vm)(this, it) }
        }
    }

    // The dialog is composed after the Scaffold so it draws over the whole shell.
    if (backupOpen) {
        // On Save the typed name is stored as typed, then trimmed. A blank name becomes "ForgePath
        // backup", and ".json" is appended unless the name already ends with it in any letter
        // case. So "  week 3 " becomes "week 3.json", "Plan.JSON" stays as it is, and "" gives
        // "ForgePath backup.json". The result is only the name suggested to the picker, and the
        // user can still change it there.
        AlertDialog(
            onDismissRequest = { backupOpen = false },
            title = { Text("Save backup") },
            text = {
                Column {
                    // The wording tells the user that anyone who gets hold of the backup file can
                    // read it.
                    Text(
                        "Name your backup. Anyone can read it — without your key it's a text dump.",
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(Modifier.height(10.dp))
                    // Typing changes only the local name; nothing is stored in the view model
                    // until Save is pressed, and Cancel discards the edit.
                    OutlinedTextField(
                        value = backupName,
                        onValueChange = { backupName = it },
                        singleLine = true,
                        label = { Text("Backup name") },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    backupOpen = false
                    val name = backupName
                    vm.setBackupFilename(name)
                    val cleaned = name.trim().ifEmpty { "ForgePath backup" }
                    val file = if (cleaned.endsWith(".json", ignoreCase = true)) cleaned else "$cleaned.json"
                    backup.launch(file)
                }) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = { backupOpen = false }) { Text("Cancel") } }
        )
    }
    }
}
