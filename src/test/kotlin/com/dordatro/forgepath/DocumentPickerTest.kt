/*
 * Drives the options menu's backup and restore flows under Robolectric, answering the system
 * document picker by hand. pick() takes the intent the activity last started for a result and
 * checks its action. It then returns RESULT_OK with a Uri for a file in the cache directory, so
 * the app reads or writes a real file the test can inspect. It waits for Compose to settle before
 * the test continues. The demo athlete gives each test a full workspace to save or replace.
 */
package com.dordatro.forgepath

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.dordatro.forgepath.data.Backup
import com.dordatro.forgepath.data.Nutrition
import com.dordatro.forgepath.data.Profile
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DocumentPickerTest {
    /**
     * Order 0 clears the static factory before the activity rule launches MainActivity, so the
     * view model is created fresh.
     */
    @get:Rule(order = 0) val fresh = FreshViewModelFactory()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter rather than a stored value, so each access asks the running activity's provider for
     * its view model.
     */
    private val vm get() = ViewModelProvider(rule.activity)[ForgePathViewModel::class.java]

    private fun menu(item: String) {
        rule.onNodeWithContentDescription("Options").performClick()
        rule.onNodeWithText(item).performClick()
    }
    /**
     * Returns the picker intent so a caller can read its extras, such as the suggested file title.
     */
    private fun pick(action: String, file: File): Intent {
        val picker = shadowOf(rule.activity).nextStartedActivityForResult.intent
        assertEquals(action, picker.action)
        shadowOf(rule.activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        rule.waitForIdle()
        return picker
    }
    private fun demo() = rule.onNodeWithText("Try demo athlete").performScrollTo().performClick()

    /**
     * The typed name becomes the suggested title with ".json" appended. The written file carries
     * the format tag, version 2 and a profile equal to the live one. Reopening the dialog shows
     * the last name used.
     */
    @Test fun saveBackupWritesEnvelopeToPickedFileAndKeepsName() {
        demo()
        menu("Save a backup…")
        rule.onNode(hasSetTextAction()).performTextReplacement("week 3")
        rule.onNodeWithText("Save").performClick()
        val out = File(rule.activity.cacheDir, "out.json")
        assertEquals("week 3.json", pick(Intent.ACTION_CREATE_DOCUMENT, out).getStringExtra(Intent.EXTRA_TITLE))
        val json = JsonParser.parseString(out.readText()).asJsonObject
        assertEquals("forgepath-backup", json["format"].asString)
        assertEquals(2, json["version"].asInt)
        // Gson rebuilds the Profile from the envelope, so this relies on Profile equality across a
        // JSON round trip.
        assertEquals(vm.state.value.profile(), Gson().fromJson(json["profile"], Profile::class.java))
        menu("Save a backup…")
        rule.onNode(hasSetTextAction()).assert(hasText("week 3"))
    }

    @Test fun restoreImportsPickedBackupAndIgnoresBlankOrBrokenFile() {
        demo()
        // Changing the name and weight makes the picked state differ from the demo, so the
        // equality check below proves the import replaced it.
        val picked = vm.state.value.let { it.copy(profile = it.profile().copy(name = "Sam", weightKg = 95.0)) }
        menu("Restore from a file…")
        pick(Intent.ACTION_OPEN_DOCUMENT, File(rule.activity.cacheDir, "in.json").apply { writeText(Backup.wrap(picked)) })
        rule.onNodeWithText("Imported — your workspace was restored").assertExists()
        assertEquals(picked, vm.state.value)
        val bmr = Nutrition.targets(picked.profile(), vm.catalog.goal(picked.profile().pgoal())).bmr
        // The BMR on Today is recomputed from the restored profile, which shows the screen follows
        // the new state.
        rule.onNodeWithText("BMR $bmr", substring = true).assertExists()
        // Both an empty file and a valid backup with its last 20 characters cut off must leave the
        // workspace untouched.
        for (text in listOf("", Backup.wrap(picked).dropLast(20))) {
            rule.mainClock.advanceTimeBy(10_000) // the snackbar before times out
            menu("Restore from a file…")
            pick(Intent.ACTION_OPEN_DOCUMENT, File(rule.activity.cacheDir, "bad.json").apply { writeText(text) })
            rule.onNodeWithText("Nothing to import from that file").assertExists()
            // After each failed restore, the state still equals the last good import.
            assertEquals(picked, vm.state.value)
        }
    }
}
