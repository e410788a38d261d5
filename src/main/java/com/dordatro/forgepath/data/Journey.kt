/*
 * Derives journey progress from a profile and a diary keyed by ISO date strings. stats() computes
 * elapsed weeks, completed sessions, weight change and a suggested level. It then adds a streak
 * and a current-week count from the private helpers, which look up entries with keys built by
 * Dates.offsetIso. Level thresholds are 24 sessions over 6 weeks and 72 over 16 weeks. copy holds
 * display text per level key.
 */
package com.dordatro.forgepath.data

object Journey {

    data class LevelCopy(val name: String, val phase: String, val body: String)

    val copy = mapOf(
        "beginner" to LevelCopy(
            "Beginner", "Foundation",
            "Learn positions, build a walking habit, and leave every session with two reps in reserve. Skill before load."
        ),
        "intermediate" to LevelCopy(
            "Intermediate", "Build",
            "Add progressive overload, tighter rest, and enough food to recover. You now train even when motivation is average."
        ),
        "expert" to LevelCopy(
            "Expert", "Mastery",
            "Own intensity, recovery, and periodization. The work is specific, the rest is deliberate, and the diary stays honest."
        )
    )

    /** Figure out where the user is on their path from their diary and their self-set level. */
    fun stats(profile: Profile, diary: Map<String, DiaryEntry>): JourneyStats {
        val start = profile.started().ifBlank { Dates.todayIso() }
        val elapsed = Dates.daysBetween(start, Dates.todayIso())
        /**
         * Day zero counts as week 1, so 13 elapsed days gives week 2.
         */
        val weeks = elapsed / 7 + 1
        val completed = diary.values.count { it.workoutCompleted }
        val loggedDays = diary.size

        val weights = diary.values.filter { it.weightKg != null }.sortedBy { it.date() }
        val startW = weights.firstOrNull()?.weightKg
        val lastW = weights.lastOrNull()?.weightKg
        /**
         * Entries are sorted by date, so the delta is latest minus earliest weight; it is 0.0 when
         * no weight was logged.
         */
        val weightDelta = if (startW != null && lastW != null) lastW - startW else 0.0

        var suggested = "beginner"
        if (completed >= 24 && weeks >= 6) suggested = "intermediate"
        /**
         * Checked after the intermediate rule so expert overrides it; 30 sessions over 10 weeks
         * stays intermediate.
         */
        if (completed >= 72 && weeks >= 16) suggested = "expert"

        /**
         * Intermediate and expert both use 72 as the target.
         */
        val nextNeed = if (profile.plevel() == "beginner") 24 else 72
        val nextLabel = when (profile.plevel()) {
            "beginner" -> "Complete 24 training sessions across 6+ weeks"
            "intermediate" -> "Complete 72 sessions across 16+ weeks"
            else -> "Maintain mastery — keep logging quality work"
        }
        /**
         * Expert is pinned at full progress; otherwise it is a clamped ratio, e.g. 12 of 24 gives
         * 0.5.
         */
        val progress = if (profile.plevel() == "expert") 1f
            else (completed.toFloat() / nextNeed).coerceIn(0f, 1f)

        return JourneyStats(
            start = start,
            elapsed = elapsed,
            weeks = weeks,
            completed = completed,
            loggedDays = loggedDays,
            weightDelta = weightDelta,
            suggested = suggested,
            nextNeed = nextNeed,
            nextLabel = nextLabel,
            streak = currentStreak(diary),
            weekComplete = completedThisWeek(diary),
            progressToNext = progress
        )
    }

    private fun currentStreak(diary: Map<String, DiaryEntry>): Int {
        var streak = 0
        // today may still be empty without breaking the streak
        for (offset in 0 until 60) {
            val key = Dates.offsetIso(-offset)
            val e = diary[key]
            val engaged = e != null && (e.workoutCompleted || e.meals().any { it.eaten } ||
                e.weightKg != null || !e.notes.isNullOrBlank())
            // A missing or empty today does not end the streak, but any earlier gap does; the
            // count is capped at 60 days.
            if (engaged) streak++ else if (offset > 0) break
        }
        return streak
    }

    private fun completedThisWeek(diary: Map<String, DiaryEntry>): Int {
        val cal = java.util.Calendar.getInstance()
        val dow = cal.get(java.util.Calendar.DAY_OF_WEEK)
        // Calendar numbers Sunday as 1 and Monday as 2, so this is days since Monday: Wednesday
        // (4) gives 2, Sunday gives 6.
        val mondayOffset = if (dow == java.util.Calendar.SUNDAY) 6 else dow - 2
        var done = 0
        for (back in 0..mondayOffset) {
            // Walks forward from Monday (back 0) to today (back equal to mondayOffset).
            val key = Dates.offsetIso(-(mondayOffset - back))
            if (diary[key]?.workoutCompleted == true) done++
        }
        return done
    }
}
