/*
 * Checks the app's pure rules against fixed numbers: calorie maths and unit formatting, the backup
 * envelope and filename cleaning, repository fallback, Journey levels, streak, week and weight
 * figures, date helpers and the level text fallback. Journey fixtures are diary maps keyed by ISO
 * dates offset from today.
 */
package com.dordatro.forgepath

import com.dordatro.forgepath.data.*
import com.google.gson.JsonParser
import java.time.Instant
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val state = PersistedState(Profile(name = "Ana", equipment = listOf("dumbbells"), dietFlags = listOf("keto"), startDate = "2024-01-01"),
        mapOf("2024-01-02" to DiaryEntry("2024-01-02", workoutCompleted = true, weightKg = 70.5, mealsLogged = listOf(MealLog("m", "M", true)))), "light", listOf("oats"), "b.json")
    /**
     * Pairs the ISO date off days from today with an empty DiaryEntry for that date passed through
     * f; done marks a workout on every offset given.
     */
    private fun entry(off: Int, f: (DiaryEntry) -> DiaryEntry) = Dates.offsetIso(off).let { it to f(DiaryEntry(it)) }
    private fun done(offs: Iterable<Int>) = offs.associate { o -> entry(o) { it.copy(workoutCompleted = true) } }

    @Test fun mifflinAndActivityFactors() {
        // Mifflin-St Jeor: 10×70 + 6.25×175 − 5×30 = 1643.75, plus 5 for male gives 1648.75 and
        // minus 161 for female gives 1482.75.
        assertEquals(1648.75, Nutrition.mifflin(70.0, 175.0, 30, "male"), 1e-9)
        assertEquals(1482.75, Nutrition.mifflin(70.0, 175.0, 30, "female"), 1e-9)
        // The factor is 1.3 for 0–2 days, 1.4 for 3, 1.55 for 4–5 and 1.7 for 6 and up.
        assertEquals(listOf(1.3, 1.3, 1.4, 1.55, 1.55, 1.7, 1.7), listOf(0, 2, 3, 4, 5, 6, 9).map(Nutrition::activityFactor))
    }

    @Test fun calorieFloor() {
        val p = Profile(age = 30, sex = "male", heightCm = 175.0, weightKg = 70.0, daysPerWeek = 3)
        // 1648.75 × 1.4 = 2308.25 rounds to 2308; taking 1200 off leaves 1108, which is raised to
        // the 1200 floor.
        assertEquals(2308, Nutrition.targets(p, GoalMeta()).calories)
        assertEquals(1200, Nutrition.targets(p, GoalMeta(calorieBias = -1200)).calories)
    }

    @Test fun unitFormatting() {
        // 182 cm is 71.7 in, which rounds to 72 = 6'0"; 172 cm is 67.7 in, which rounds to 68 =
        // 5'8".
        assertEquals("6'0\"", Nutrition.formatHeight(182.0, "imperial"))
        assertEquals("5'8\"", Nutrition.formatHeight(172.0, "imperial"))
        assertEquals("182 cm", Nutrition.formatHeight(182.4, "metric"))
        assertEquals("154.3 lb", Nutrition.formatWeight(70.0, "imperial"))
        assertEquals("70.0 kg", Nutrition.formatWeight(70.0, "metric"))
        assertEquals("70 kg", Nutrition.formatWeight(70.0, "metric", 0))
    }

    @Test fun backupEnvelopeAndRoundTrip() {
        val json = Backup.wrap(state)
        val o = JsonParser.parseString(json).asJsonObject
        assertEquals(listOf("forgepath-backup", "2", "ForgePath", "1.1.0"), listOf("format", "version", "app", "appVersion").map { o[it].asString })
        // This throws unless exportedAt is an ISO-8601 instant, so the line is itself the check.
        Instant.parse(o["exportedAt"].asString)
        assertTrue(listOf("profile", "diary", "theme", "shoppingHave", "backupFilename").all(o::has))
        assertEquals(state, Backup.parse(json))
    }

    @Test fun backupParseSanitizesProfile() {
        // The unknown diet "paleo" is dropped and the rest keep their order; empty equipment reads
        // back as ["none"].
        val p = Backup.parse("""{"profile":{"dietFlags":["keto","paleo","gluten-free","animal-protein"],"equipment":[]}}""").profile()
        assertEquals(listOf("keto", "gluten-free", "animal-protein"), p.diets())
        assertEquals(listOf("none"), p.gear)
    }

    @Test fun sanitizeFilename() {
        // A blank name falls back to a dated default; otherwise the name is trimmed, each of / \ ?
        // % * : | " < > becomes "-", and a .json ending in any case is kept while any other name
        // gets .json added.
        assertTrue(Backup.sanitizeFilename("  ").matches(Regex("""forgepath-backup-\d{4}-\d{2}-\d{2}\.json""")))
        assertEquals("a-b-c-d-e-f-g-h-i-j-k.json", Backup.sanitizeFilename(""" a/b\c?d%e*f:g|h"i<j>k """))
        assertEquals("Backup.JSON", Backup.sanitizeFilename("Backup.JSON"))
        assertEquals("x.json.bak.json", Backup.sanitizeFilename("x.json.bak"))
    }

    @Test fun repositoryLoadsDefaultsWhenMissingOrCorrupt() {
        val app = RuntimeEnvironment.getApplication()
        val repo = AppRepository(app)
        assertEquals(PersistedState(), repo.load())
        repo.save(state)
        assertEquals(state, repo.load())
        // Cutting 20 characters makes the JSON unparsable; with every file overwritten this way,
        // load must return defaults rather than throw.
        val torn = Backup.wrap(state).dropLast(20)
        app.filesDir.listFiles()!!.filter { it.isFile }.forEach { it.writeText(torn) }
        assertEquals(PersistedState(), repo.load())
        repo.save(PersistedState())
        // The torn text must still sit in some file after the new save.
        assertTrue(app.filesDir.listFiles()!!.any { it.readText() == torn })
    }

    @Test fun journeyLevelsAndProgress() {
        // st builds stats for a profile started daysAgo days ago, with a workout on each of the n
        // days before today.
        fun st(n: Int, daysAgo: Int, level: String = "beginner") = Journey.stats(Profile(level = level, startDate = Dates.offsetIso(-daysAgo)), done(-n..-1))
        // Intermediate needs 24 workouts and 35 days, and one short on either stays beginner;
        // expert likewise needs 72 and 105.
        assertEquals(listOf("intermediate", "beginner", "beginner"), listOf(st(24, 35), st(23, 35), st(24, 34)).map { it.suggested })
        assertEquals(listOf("expert", "intermediate", "intermediate"), listOf(st(72, 105), st(71, 105), st(72, 104)).map { it.suggested })
        // Progress is workouts toward the next threshold, capped at 1: 12/24 = 0.5, 30/24 gives 1,
        // 36/72 = 0.5, and expert reads 1.
        assertEquals(listOf(0.5f, 1f, 0.5f, 1f), listOf(st(12, 0), st(30, 0), st(36, 0, "intermediate"), st(0, 0, "expert")).map { it.progressToNext })
    }

    @Test fun streakToleratesEmptyToday() {
        val base = mapOf(entry(-1) { it.copy(weightKg = 80.0) }, entry(-2) { it.copy(mealsLogged = listOf(MealLog(eaten = true))) }, entry(-4) { it.copy(workoutCompleted = true) })
        // Day −3 is empty, so the streak stops there: −1 (weight) and −2 (eaten meal) give 2 with
        // an empty today skipped. Notes today add a third day, while blank notes and an uneaten
        // meal leave −2 inactive.
        assertEquals(2, Journey.stats(Profile(), base).streak)
        assertEquals(3, Journey.stats(Profile(), base + entry(0) { it.copy(notes = "ok") }).streak)
        assertEquals(1, Journey.stats(Profile(), base + entry(-2) { it.copy(notes = " ", mealsLogged = listOf(MealLog(eaten = false))) }).streak)
    }

    @Test fun weekCountsMondayThroughToday() {
        // dayOfWeek counts Sunday as 0, so (d + 6) % 7 + 1 runs from Monday 1 to Sunday 7;
        // workouts after today don't add.
        assertEquals((Dates.dayOfWeek(Dates.todayIso()) + 6) % 7 + 1, Journey.stats(Profile(), done(-13..7)).weekComplete)
    }

    @Test fun weightDeltaIsLastMinusFirstByDate() {
        fun w(off: Int, kg: Double?) = entry(off) { it.copy(weightKg = kg) }
        // Sorted by date: 82.5 on −10, −5 skipped as empty, 81 on −3 and 80 on −1, so 80 − 82.5 =
        // −2.5; a single weigh-in gives 0.
        assertEquals(-2.5, Journey.stats(Profile(), mapOf(w(-3, 81.0), w(-1, 80.0), w(-5, null), w(-10, 82.5))).weightDelta, 1e-9)
        assertEquals(0.0, Journey.stats(Profile(), mapOf(w(-1, 80.0))).weightDelta, 0.0)
    }

    @Test fun datesRules() {
        assertEquals(listOf("Sun, Dec 31", "Sat, Jan 6"), listOf("2023-12-31", "2024-01-06").map(Dates::pretty))
        assertEquals(listOf(0, 6), listOf("2023-12-31", "2024-01-06").map(Dates::dayOfWeek))
        assertEquals(30, Dates.daysBetween("2024-03-01", "2024-03-31"))
        assertEquals(0, Dates.daysBetween("2024-03-31", "2024-03-01"))
        for (bad in listOf("2024-xx-01", "2024-03")) assertThrows(Exception::class.java) { Dates.parse(bad) }
    }

    @Test fun levelTextFallsBack() {
        val t = LevelText("b", "i", "e")
        assertEquals(listOf("e", "i", "b", "b"), listOf("expert", "intermediate", "beginner", "novice").map(t::at))
        // A blank or null text falls back to the next lower level, from expert to intermediate and
        // then to beginner.
        assertEquals(listOf("i", "b", "b"), listOf(LevelText("b", "i", " ").at("expert"), LevelText("b", null, "").at("expert"), LevelText("b", "", "e").at("intermediate")))
    }
}
