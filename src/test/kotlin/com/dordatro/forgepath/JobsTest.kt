/*
 * End-to-end UI checks through MainActivity, covering onboarding, the demo athlete, each tab, the
 * options menu and restart persistence. The helpers wrap common finder-action pairs. tap scrolls
 * the node into view, clicks it and waits for idle. icon clicks by content description. slide
 * drives the slider through its SetProgress semantics action. Expected values are built from the
 * activity's own view model, catalog and plan, so most catalog data is not hard-coded.
 * FreshViewModelFactory gives every test a clean application.
 */
package com.dordatro.forgepath

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.dordatro.forgepath.data.AppRepository
import com.dordatro.forgepath.data.Dates
import com.dordatro.forgepath.data.GuideStore
import com.dordatro.forgepath.data.LoggedSet
import com.dordatro.forgepath.data.MealLog
import com.dordatro.forgepath.data.Nutrition
import com.dordatro.forgepath.data.Profile
import com.dordatro.forgepath.data.SupplementLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class JobsTest {
    @get:Rule(order = 0) val vmFactory = FreshViewModelFactory()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun vm() = ViewModelProvider(rule.activity)[ForgePathViewModel::class.java]
    private fun tap(text: String) { rule.onNodeWithText(text).performScrollTo().performClick(); rule.waitForIdle() }
    /**
     * Searches the unmerged tree so the icon node itself is matched, not a parent that merges its
     * semantics.
     */
    private fun icon(desc: String) { rule.onNodeWithContentDescription(desc, useUnmergedTree = true).performClick(); rule.waitForIdle() }
    /**
     * Finds the field by its label text and replaces its whole content rather than appending to
     * it.
     */
    private fun type(label: String, text: String) { rule.onNodeWithText(label).performTextReplacement(text) }
    private fun shown(text: String) = rule.onNodeWithText(text).assertExists()
    private fun demo() = tap("Try demo athlete")
    /**
     * All toggleable nodes in screen order; on Today that is the workout tick followed by each
     * plan item, section by section.
     */
    private fun ticks() = rule.onAllNodes(isToggleable())
    /**
     * onNode needs exactly one node with SetProgress on screen, or the lookup fails.
     */
    private fun slide(v: Float) = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        .performSemanticsAction(SemanticsActions.SetProgress) { it(v) }

    @Test fun firstRunShowsOnboarding() {
        listOf("ForgePath", "From first session to expert.", "Continue", "Try demo athlete").forEach(::shown)
        // The Today tab only appears once onboarding is complete.
        rule.onNodeWithText("Today").assertDoesNotExist()
    }

    /**
     * Walks the whole wizard. The expected profile shows "Joint pain" stored as "joint-pain",
     * slider 5 stored as 5, and "none" kept next to the chosen dumbbells. The start date is today,
     * and 30, 168.0, 70.0 and both true flags are what the wizard leaves untouched.
     */
    @Test fun wizardBuildsProfileAndOpensToday() {
        tap("Continue")
        rule.onNodeWithText("What should we call you?").performTextInput("Sam")
        tap("Male"); tap("Continue")
        tap("Metric"); tap("Continue")
        tap("Strength"); tap("Continue")
        tap("Joint pain"); tap("Continue")
        tap("Intermediate"); slide(5f); tap("Dumbbells"); tap("Keto")
        tap("Build my ForgePath")
        val want = Profile("Sam", 30, "male", 168.0, 70.0, "strength", listOf("joint-pain"), "intermediate",
            listOf("none", "dumbbells"), 5, "metric", true, true, Dates.todayIso(), listOf("keto"))
        assertEquals(want, vm().state.value.profile())
        // Loading through a new AppRepository proves the profile was also written to storage.
        assertEquals(want, AppRepository(rule.activity).load().profile())
        shown(vm().todayPlan().title)
        rule.onNodeWithText("Today").assertIsSelected()
    }

    @Test fun demoOpensToday() {
        demo()
        val s = vm().state.value
        assertEquals("Alex Rivera", s.profile().pname())
        // The demo seeds 21 diary entries.
        assertEquals(21, s.diary().size)
        shown(vm().todayPlan().title); shown("Today's targets")
        rule.onNodeWithText("Today").assertIsSelected()
        rule.onNodeWithText("Try demo athlete").assertDoesNotExist()
    }

    @Test fun todayShowsPlanAndTicksLandInDiary() {
        demo()
        val vm = vm(); val plan = vm.todayPlan(); val p = vm.state.value.profile()
        val ex = plan.warmup + plan.main + plan.finisher
        val t = Nutrition.targets(p, vm.catalog.goal(p.pgoal()))
        shown(plan.title)
        shown(vm.catalog.exercise(ex[0].exerciseId)!!.ename())
        rule.onNodeWithText("${t.calories} kcal  ·  Protein ${t.protein} g", substring = true).assertExists()
        // Taps the workout tick (0), the first exercise (1), the first meal and the first
        // supplement. With 10 exercises and 4 meals, the indices are 0, 1, 11 and 15.
        listOf(0, 1, 1 + ex.size, 1 + ex.size + plan.meals.size).forEach { ticks()[it].performScrollTo().performClick() }
        rule.waitForIdle()
        val d = vm.diaryToday()
        assertTrue(d.workoutCompleted)
        assertEquals(plan.title, d.workoutTitle)
        val meal = plan.meals[0].mealId; val sup = plan.supplements[0]
        assertEquals(listOf(MealLog(meal, vm.catalog.meal(meal)!!.mname(), true)), d.meals())
        assertEquals(listOf(SupplementLog(sup, vm.catalog.supplement(sup)!!.sname(), true)), d.supps())
        // Only the first exercise was ticked, so exactly one lift is logged, with one done set.
        assertEquals(ex[0].exerciseId, d.lifts().single().exerciseId)
        assertEquals(listOf(LoggedSet(done = true)), d.lifts().single().sets)
    }

    @Test fun journeyShowsDemoStats() {
        demo(); icon("Journey")
        shown("Sessions completed: 8")
        // The demo's weight change is shown in imperial units.
        shown("Weight change: ${Nutrition.formatWeight(-1.4, "imperial")}")
    }

    @Test fun libraryFiltersAndOpensMeal() {
        demo(); icon("Library")
        val meals = vm().catalog.catalog.meals()
        // Each meal name must appear once if the filter keeps it and not at all otherwise, which
        // assumes names are unique on screen.
        fun check(keep: (com.dordatro.forgepath.data.Meal) -> Boolean) = meals.forEach {
            assertEquals(it.mname(), if (keep(it)) 1 else 0, rule.onAllNodesWithText(it.mname()).fetchSemanticsNodes().size)
        }
        tap("Meals (${meals.size})"); tap("Keto")
        check { "keto" in it.tags.orEmpty() }
        type("Search", "turkey")
        rule.waitForIdle()
        // The search narrows the keto chip's results, matching "turkey" against the lowercased
        // meal name.
        check { "keto" in it.tags.orEmpty() && "turkey" in it.mname().lowercase() }
        val m = meals.first { it.mid() == "turkey-lettuce-wraps" }
        tap(m.mname())
        shown("Meal"); shown("Ingredients")
        m.ingredients().forEach { shown("• $it") }
    }

    @Test fun detailScreensShowExerciseMealSupplement() {
        demo()
        val vm = vm()
        // Adding joint pain makes the exercise detail show that condition's note. Hypertension is
        // not in the profile, so its line must be absent.
        vm.setProfile(vm.state.value.profile().copy(conditions = listOf("joint-pain")))
        rule.waitForIdle()
        val plan = vm.todayPlan()
        val meal = vm.catalog.meal(plan.meals[0].mealId)!!
        tap("${plan.meals[0].slot.replaceFirstChar { it.uppercase() }}: ${meal.mname()}")
        shown("Meal"); shown("• ${meal.ingredients()[0]}"); shown("Storage: ${meal.storage}")
        icon("Back")
        val sup = vm.catalog.supplement(plan.supplements[0])!!
        tap(sup.sname())
        shown("Supplement"); shown("Evidence: ${sup.evidence}"); shown("Cautions: ${sup.cautions}")
        icon("Back"); icon("Library")
        val e = vm.catalog.exercise("jump-rope")!!
        tap(e.ename())
        shown("Exercise"); shown("Prescription: ${vm.catalog.prescription(e, "beginner")}")
        shown("Joint pain: avoid — ${e.notes().getValue("joint-pain").note}")
        rule.onNodeWithText("High blood pressure:", substring = true).assertDoesNotExist()
    }

    /**
     * The labels read in pounds because the demo is imperial. Saving "abc" clears only the weight,
     * while sleep keeps 7.5 because its field still holds that text.
     */
    @Test fun trackSavesMetricsAndRejectsNonNumbers() {
        demo(); icon("Track")
        type("Weight (lb)", "165"); type("Sleep (hours)", "7.5"); type("Notes", "Felt great")
        tap("Save today's log")
        val kg = Nutrition.lbToKg(165.0)
        var d = vm().diaryToday()
        assertEquals(kg, d.weightKg!!, 1e-9)
        assertEquals(7.5, d.sleepHours!!, 0.0)
        assertEquals("Felt great", d.notes)
        shown("${Nutrition.formatWeight(kg, "imperial")}  ·  sleep 7.5 h")
        type("Weight (lb)", "abc")
        tap("Save today's log")
        d = vm().diaryToday()
        assertNull(d.weightKg)
        assertEquals(7.5, d.sleepHours!!, 0.0)
        shown("sleep 7.5 h")
    }

    /**
     * Sets seven days, the strength goal and intermediate level, then checks the profile. The
     * settings screen must hold exactly one toggleable node, the theme switch, which flips dark to
     * light and back. Reset then returns the app to onboarding.
     */
    @Test fun settingsChangeProfilePlanThemeAndReset() {
        demo(); icon("Settings")
        slide(7f); tap("Strength"); tap("Intermediate")
        val vm = vm(); val p = vm.state.value.profile()
        assertEquals(listOf("strength", "intermediate", 7), listOf(p.pgoal(), p.plevel(), p.daysPerWeek))
        rule.onNode(isToggleable()).performClick(); rule.waitForIdle()
        assertEquals("light", vm.state.value.theme())
        rule.onNode(isToggleable()).performClick(); rule.waitForIdle()
        assertEquals("dark", vm.state.value.theme())
        icon("Back")
        val plan = vm.todayPlan()
        // The plan's focus line starts with the goal's name once the goal is strength.
        assertTrue(plan.focus, plan.focus.startsWith("Strength · "))
        shown(plan.title); shown(plan.focus); shown("${plan.minutes} min  ·  ${plan.intensity}")
        icon("Settings"); tap("Reset all data")
        assertEquals(false, vm.state.value.profile().onboardingComplete)
        shown("From first session to expert.")
    }

    @Test fun aboutShowsBrandTipAndGuide() {
        demo(); icon("Options"); tap("About")
        listOf(Brand.APP_VERSION, Brand.DEVELOPER, Brand.COMPANY, Brand.DOMAIN, Brand.SUPPORT_EMAIL).forEach(::shown)
        // The tip button must start an https VIEW intent.
        tap("Leave a tip")
        val i = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("https", i.data!!.scheme)
        tap("Open the User Guide")
        shown("Email developer"); shown(GuideStore.load(rule.activity).meta!!.title!!)
    }

    /**
     * A new view model on the same application loads state equal to the live one, including the
     * workout tick just made.
     */
    @Test fun stateSurvivesRestart() {
        demo()
        ticks()[0].performScrollTo().performClick(); rule.waitForIdle()
        val fresh = ForgePathViewModel(rule.activity.application)
        assertEquals(vm().state.value, fresh.state.value)
        assertTrue(fresh.diaryToday().workoutCompleted)
        assertEquals("Alex Rivera", fresh.state.value.profile().pname())
    }
}
