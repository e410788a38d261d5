/*
 * Unit tests for PlanEngine against the bundled catalog and against a small hand-built one. d(i)
 * gives January 2024 dates whose weekdays are known, and ids collects every planned exercise id
 * over a run of days. small() builds a CatalogStore and replaces its private catalog by reflection
 * with four breakfasts and two supplements. This lets the meal, supplement and shopping rules be
 * checked against exact expectations.
 */
package com.dordatro.forgepath

import com.dordatro.forgepath.data.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlanEngineTest {
    private val store = CatalogStore(RuntimeEnvironment.getApplication())
    private val engine = PlanEngine(store)
    private fun d(i: Int) = "2024-01-%02d".format(i) // Jan 1 2024 is a Monday, so dayOfWeek = i % 7
    /**
     * The default range 1..7 covers one full week starting Monday.
     */
    private fun ids(p: Profile, days: IntRange = 1..7) = days.flatMap { i -> engine.allPlanned(engine.getDayPlan(p, d(i))).map { it.exerciseId } }

    private fun small() = CatalogStore(RuntimeEnvironment.getApplication()).also {
        val meals = listOf(Meal("m0", "Toast", "breakfast", ingredients = listOf("Oats", "Baby  Spinach", " "), goals = listOf("general-health"), tags = listOf("gluten"))) +
            (1..3).map { Meal("m$it", "Eggs$it", "breakfast", ingredients = listOf("baby spinach ", "apple"), tags = listOf("keto")) }
        // Reflection overwrites the catalog the store loaded, so every lookup through this store
        // sees only these meals and supplements.
        CatalogStore::class.java.getDeclaredField("catalog").apply { isAccessible = true }
            .set(it, Catalog(meals = meals, supplements = listOf(Supplement("creatine-monohydrate"), Supplement("caffeine", goals = listOf("fat-loss")))))
    }

    @Test fun trainingDaysPerWeekClamped() {
        // Index 0..6 runs from d(7), a Sunday, to Saturday. Counts below 3 train two days (Monday
        // and Wednesday), and counts above 7 train every day. For example, 3 trains Monday,
        // Wednesday and Friday.
        val want = mapOf(0 to "24", 1 to "24", 2 to "24", 3 to "135", 4 to "1245", 5 to "12345", 6 to "123456", 7 to "0123456", 9 to "0123456")
        want.forEach { (n, days) -> assertEquals("$n", days, (0..6).filter { engine.isTrainingDay(d(7 + it), n) }.joinToString("")) }
    }

    @Test fun templatesRotateFromStartDate() {
        val p = Profile(goal = "fat-loss", equipment = listOf("none"), daysPerWeek = 3)
        // Takes the first five non-rest titles over 14 days from January 2.
        fun titles(p: Profile) = engine.getWeekPlans(p, d(2), 14).filter { !it.isRest }.map { it.title }.take(5)
        assertEquals(listOf("Lower strength", "Upper strength", "Conditioning", "Full body", "Lower strength"), titles(p.copy(startDate = d(2))))
        // Without a start date, every training day gets the first template.
        assertEquals(List(5) { "Lower strength" }, titles(p))
    }

    @Test fun equipmentFilter() {
        // For each goal with only "none" gear, every planned exercise must need no gear.
        for (g in store.catalog.goals().map { it.gid() }) for (id in ids(Profile(goal = g, equipment = listOf("none"), daysPerWeek = 6, startDate = d(1))))
            assertTrue("$g $id", store.exercise(id)!!.gear().all { it == "none" })
        // January 1 is a training day at three days a week, so this is that day's full-gym
        // fat-loss list in order.
        assertEquals(listOf("cat-cow", "ankle-rocks", "marching-in-place", "goblet-squat", "hip-hinge-rdl", "split-squat", "hip-thrust", "farmer-carry", "dead-bug", "incline-walk"),
            ids(Profile(goal = "fat-loss", equipment = listOf("full-gym"), daysPerWeek = 3), 1..1))
    }

    @Test fun avoidedExercisesRemoved() {
        // Jog intervals stay under hypertension but go under joint pain, along with jump rope, for
        // both endurance and athletic goals.
        val p = Profile(goal = "endurance", equipment = listOf("none"), daysPerWeek = 6, startDate = d(1))
        assertTrue("jog-intervals" in ids(p))
        assertTrue("jog-intervals" in ids(p.copy(conditions = listOf("hypertension"))))
        for (g in listOf("endurance", "athletic")) assertTrue(ids(p.copy(goal = g, conditions = listOf("joint-pain"))).none { it == "jog-intervals" || it == "jump-rope" })
    }

    @Test fun mealsStablePerDateAndDistinctPerDay() {
        val p = Profile(goal = "muscle-gain")
        // Over two weeks, the same date gives the same meals, in four slot types in order with no
        // repeats. Not every day gets the same set.
        val days = (1..14).map { engine.getDayPlan(p, d(it)).meals }
        days.forEachIndexed { i, m ->
            assertEquals(m, engine.getDayPlan(p, d(i + 1)).meals)
            assertEquals(listOf("breakfast", "lunch", "dinner", "snack"), m.map { store.meal(it.mealId)!!.type })
            assertEquals(4, m.map { it.mealId }.toSet().size)
        }
        assertTrue(days.toSet().size > 1)
    }

    @Test fun dietFlagsSteerMeals() {
        val e = PlanEngine(small())
        // Collects the breakfast picks over 21 days. No flags allow m0, keto allows only the
        // keto-tagged m1 to m3, and gluten-free excludes the gluten-tagged m0.
        fun picks(vararg f: String) = (1..21).map { e.getDayPlan(Profile(dietFlags = f.toList()), d(it)).meals[0].mealId }.toSet()
        assertTrue("m0" in picks())
        assertEquals(setOf("m1", "m2", "m3"), picks("keto"))
        assertFalse("m0" in picks("gluten-free"))
    }

    @Test fun supplementRules() {
        fun sup(e: PlanEngine, goal: String, vararg c: String) = e.getDayPlan(Profile(goal = goal, conditions = c.toList()), d(1)).supplements
        // The fat-loss supplement list from the bundled catalog, in order.
        assertEquals(listOf("whey-protein", "creatine-monohydrate", "omega-3", "vitamin-d", "magnesium-glycinate"), sup(engine, "fat-loss"))
        val s = PlanEngine(small())
        assertEquals(listOf("creatine-monohydrate", "caffeine"), sup(s, "fat-loss"))
        // Caffeine drops out under either hypertension or heart disease. Endurance yields two ids
        // that the small catalog does not contain.
        for (c in listOf("hypertension", "heart-disease")) assertEquals(listOf("creatine-monohydrate"), sup(s, "fat-loss", c))
        assertEquals(listOf("omega-3", "vitamin-d"), sup(s, "endurance"))
    }

    @Test fun groceryPreviewFirstFourDistinct() {
        for (i in 1..7) {
            val p = engine.getDayPlan(Profile(goal = "muscle-gain"), d(i))
            // The grocery preview is the first four ingredients of each meal, deduplicated in
            // first-seen order.
            assertEquals(p.meals.flatMap { store.meal(it.mealId)!!.ingredients().take(4) }.distinct(), p.grocery)
        }
    }

    @Test fun shoppingGroupsCountsAndSorts() {
        val s = small()
        val base = PlanEngine(s).getDayPlan(Profile(), d(1))
        fun day(vararg ids: String) = base.copy(meals = ids.map { PlannedMeal(it, "breakfast") })
        // Ingredients are grouped by a trimmed, lowercased, single-spaced key, and the first
        // spelling seen is kept as the label. Blank ingredients and the unknown meal id are
        // skipped. Baby spinach counts 3 (m0 on both days plus m1), oats 2 and apple 1, and items
        // are sorted by key.
        assertEquals(listOf(ShopItem("apple", "apple", 1, listOf("Eggs1")), ShopItem("baby spinach", "Baby  Spinach", 3, listOf("Toast", "Eggs1")), ShopItem("oats", "Oats", 2, listOf("Toast"))),
            Shopping.fromPlans(listOf(day("m0", "m1"), day("m0", "nope")), s))
    }
}
