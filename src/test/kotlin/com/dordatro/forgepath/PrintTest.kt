package com.dordatro.forgepath

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import com.dordatro.forgepath.data.Dates
import com.dordatro.forgepath.data.GuideStore
import com.dordatro.forgepath.data.PdfPrinter
import com.dordatro.forgepath.data.ShopItem
import com.dordatro.forgepath.data.Shopping
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PrintServiceStandIn::class, PdfRendererStandIn::class])
class PrintTest {
    /**
     * Order 0 makes this rule wrap the activity rule, so it is applied before MainActivity is
     * launched.
     */
    @get:Rule(order = 0) val fresh = FreshViewModelFactory()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val vm get() = ViewModelProvider(rule.activity)[ForgePathViewModel::class.java]
    /**
     * The list lives in a companion object and outlasts each test; clearJobs empties it first so
     * single() and last() see only this test's prints.
     */
    private val jobs get() = PrintServiceStandIn.jobs

    @Before fun clearJobs() = jobs.clear()
    /**
     * Scrolling first lets rows below the visible part of a scrolling screen still be clicked.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
    private fun menu(item: String) {
        rule.onNodeWithContentDescription("Options").performClick()
        rule.onNodeWithText(item).performClick()
    }
    /**
     * A layout that never calls back leaves pageCount at -1 and written false, which fails here; a
     * layout count that differs from the captured pages fails the second check.
     */
    private fun printed(): List<String> {
        val job = jobs.last()
        assertTrue(job.written)
        assertEquals(job.pageCount, job.pages.size)
        return job.pages.flatten()
    }

    @Test fun guideOpensFromOnboardingAndMenuPrintsAndMailsDeveloper() {
        val titles = GuideStore.load(rule.activity).sections!!.map { it.title!! }
        click("Read User Guide")
        titles.forEach { rule.onNodeWithText(it).assertExists() }
        click("Save or print as PDF")
        assertTrue(jobs.single().pageCount >= 1)
        assertTrue(printed().containsAll(titles))
        click("Email developer")
        // This is the intent the Email developer button started, and it must be a VIEW of a mailto
        // URI.
        val mail = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        click("Back")
        click("Try demo athlete")
        menu("User Guide")
        titles.forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test fun weekShowsSevenDaysAndUntickedItemIsNotPrinted() {
        click("Try demo athlete")
        rule.onNodeWithText("Week").performClick()
        val plans = vm.engine.getWeekPlans(vm.state.value.profile(), Dates.todayIso(), 7)
        plans.forEach { rule.onNodeWithText(Dates.pretty(it.date)).assertExists() }
        val items = Shopping.fromPlans(plans, vm.catalog)
        val item = items.first()
        // The text mirrors the row: an item counted 3 times reads label + "  ×3", and a single one
        // reads just its label.
        val row = item.label + if (item.count > 1) "  ×${item.count}" else ""
        click("Print shopping list")
        val before = printed()
        // Clicking the row marks the item, so the second print should count one item fewer and
        // show no empty box for it.
        click(row)
        click("Print shopping list")
        val after = printed()
        assertTrue(before.any { "·  ${items.size} items to buy" in it } && "☐  $row" in before)
        assertTrue(after.any { "·  ${items.size - 1} items to buy" in it })
        assertFalse("☐  $row" in after)
    }

    @Test fun printScreenPrintsTodaysPlanOnOnePage() {
        click("Try demo athlete")
        menu("Open the whole program…")
        click("Print or save as PDF")
        val plan = vm.todayPlan()
        val lines = printed()
        assertEquals("ForgePath-${plan.date}", jobs.single().name)
        assertEquals(1, jobs.single().pageCount)
        assertTrue(lines.any { it.startsWith(plan.title) })
        (plan.warmup + plan.main + plan.finisher).forEach { ex ->
            val name = vm.catalog.exercise(ex.exerciseId)!!.ename()
            assertTrue(name, lines.any { it.startsWith("• $name  —") })
        }
    }

    @Test fun shoppingListLongerThanOnePageSplitsOverTwo() {
        // With 41 one-count items, page one holds Item 1 to Item 40, so Item 41 must spill onto
        // page two.
        PdfPrinter.printShopping(rule.activity, "2025-01-06", List(41) { ShopItem("k$it", "Item ${it + 1}", 1, listOf()) })
        printed()
        val (p1, p2) = jobs.single().pages
        assertEquals(2, jobs.single().pageCount)
        // The second text drawn on each page carries its page marker, e.g. "p. 2/2".
        assertTrue(p1[1].endsWith("p. 1/2") && p2[1].endsWith("p. 2/2"))
        assertTrue("☐  Item 40" in p1 && "☐  Item 41" !in p1 && "☐  Item 41" in p2)
    }
}
