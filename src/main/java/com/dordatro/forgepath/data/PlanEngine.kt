/*
 * Builds one day's workout, meals, supplements and grocery list from a profile and an ISO date,
 * and strings such days together into a run of plans. getDayPlan uses the weekday to decide
 * whether the date is a training day. It counts the training days since the profile's start date
 * to pick a goal template in rotation, then fills the template's warm-up, main and finisher slots
 * through collect and pickFromSlot, which filter by gear and health notes. Meals come from
 * pickMeals, which ranks catalog meals with scoreMeal and rotates among the best by a hash of the
 * date. Supplements follow a fixed preference order with goal and condition gates. No state is
 * kept between calls; each mutable set lives inside a single call.
 */
package com.dordatro.forgepath.data

import java.util.Calendar
import kotlin.math.abs

/**
 * Reads exercises, meals, goals, supplements and prescriptions from the catalog store. All session
 * templates are fixed in the companion and shared by every instance.
 */
class PlanEngine(private val catalog: CatalogStore) {

    companion object {
        /**
         * Warm-up slots shared by every template, the recovery template included, because
         * createTemplate passes this list for each one. Each inner list is one slot, with ids in
         * order of preference.
         */
        private val WARM: List<List<String>> = listOf(
            listOf("cat-cow", "thoracic-opener"),
            listOf("ankle-rocks", "hip-90-90", "worlds-greatest-stretch"),
            listOf("marching-in-place", "brisk-walk"),
        )

        /**
         * Maps days per week to the weekday numbers, as returned by Dates.dayOfWeek, that count as
         * training days. For example, 3 gives weekdays 1, 3 and 5, and every other weekday is a
         * rest day.
         */
        private val WEEKDAY_TRAIN: Map<Int, List<Int>> = mapOf(
            2 to listOf(2, 4), 3 to listOf(1, 3, 5), 4 to listOf(1, 2, 4, 5),
            5 to listOf(1, 2, 3, 4, 5), 6 to listOf(1, 2, 3, 4, 5, 6),
            7 to listOf(0, 1, 2, 3, 4, 5, 6),
        )

        /**
         * Recovery template used on every non-training day, whatever the goal. Its title and focus
         * appear unprefixed in the plan.
         */
        private val REST = createTemplate(
            "Recovery", "Walk, breathe, restore range",
            "Rest days are when the work sinks in. Keep it easy and complete.", "RPE 2\u20134",
            mapOf("beginner" to 25, "intermediate" to 30, "expert" to 35),
            listOf(listOf("zone2-walk", "brisk-walk", "marching-in-place"), listOf("cat-cow", "thoracic-opener"),
                listOf("hip-90-90", "worlds-greatest-stretch", "hip-flexor-stretch"), listOf("hamstring-floss", "childs-pose")),
            listOf(listOf("shoulder-caRs", "ankle-rocks")),
        )

        /* Goal-based templates. Training days cycle through the goal's templates. */
        private val templates: Map<String, List<SessionTemplate>> = mapOf(
            "fat-loss" to listOf(
                createTemplate("Lower strength", "Squat, hinge, and carry", "Move well before you move heavy. Leave two reps in reserve.", "RPE 6\u20137",
                    mapOf("beginner" to 40, "intermediate" to 50, "expert" to 60),
                    listOf(listOf("goblet-squat", "bodyweight-squat", "sit-to-stand"), listOf("hip-hinge-rdl", "dumbbell-rdl", "kettlebell-deadlift", "glute-bridge"),
                        listOf("split-squat", "step-up", "sit-to-stand"), listOf("hip-thrust", "glute-bridge"), listOf("farmer-carry", "suitcase-carry", "brisk-walk"), listOf("dead-bug", "plank", "bird-dog")),
                    listOf(listOf("incline-walk", "zone2-walk", "brisk-walk"))),
                createTemplate("Upper strength", "Push, pull, and posture", "Pack the shoulder blades. Full range without shrugging.", "RPE 6\u20137",
                    mapOf("beginner" to 40, "intermediate" to 50, "expert" to 55),
                    listOf(listOf("incline-push-up", "knee-push-up", "push-up", "dumbbell-bench", "floor-press"), listOf("band-row", "one-arm-row", "bent-over-row", "inverted-row"),
                        listOf("overhead-press", "pike-push-up", "floor-press"), listOf("lat-pulldown-band", "band-row", "one-arm-row"), listOf("face-pull", "band-row"), listOf("pallof-press", "side-plank", "dead-bug")),
                    listOf(listOf("shadow-boxing", "brisk-walk", "incline-walk"))),
                createTemplate("Conditioning", "Aerobic work you can talk through", "Nasal breathing if you can. Finish able to speak a sentence.", "RPE 4\u20136",
                    mapOf("beginner" to 30, "intermediate" to 40, "expert" to 45),
                    listOf(listOf("incline-walk", "zone2-walk", "cycling", "rowing", "brisk-walk"), listOf("farmer-carry", "suitcase-carry", "marching-in-place"), listOf("dead-bug", "bird-dog", "plank")),
                    listOf(listOf("hip-flexor-stretch", "hamstring-floss", "childs-pose"))),
                createTemplate("Full body", "The minimum effective dose, done well", "Quality reps beat extra junk volume.", "RPE 6\u20137",
                    mapOf("beginner" to 35, "intermediate" to 45, "expert" to 55),
                    listOf(listOf("goblet-squat", "bodyweight-squat", "sit-to-stand"), listOf("one-arm-row", "band-row", "bent-over-row"),
                        listOf("push-up", "incline-push-up", "knee-push-up", "floor-press"), listOf("hip-hinge-rdl", "glute-bridge", "dumbbell-rdl"), listOf("farmer-carry", "suitcase-carry"), ),
                    listOf(listOf("zone2-walk", "brisk-walk"))),
            ),
            "muscle-gain" to listOf(
                createTemplate("Upper A", "Chest and back thickness", "Control the eccentric. Pause a beat in the stretch.", "RPE 7\u20138",
                    mapOf("beginner" to 45, "intermediate" to 60, "expert" to 70),
                    listOf(listOf("dumbbell-bench", "floor-press", "push-up", "incline-push-up"), listOf("one-arm-row", "bent-over-row", "inverted-row", "band-row"),
                        listOf("overhead-press", "pike-push-up"), listOf("lat-pulldown-band", "band-row"), listOf("curl", "face-pull"), listOf("tricep-extension")),
                    listOf(listOf("farmer-carry", "plank"))),
                createTemplate("Lower A", "Squat pattern + posterior chain", "Brace before you descend. Knees track toes.", "RPE 7\u20138",
                    mapOf("beginner" to 45, "intermediate" to 60, "expert" to 70),
                    listOf(listOf("goblet-squat", "bodyweight-squat"), listOf("dumbbell-rdl", "hip-hinge-rdl", "kettlebell-deadlift"),
                        listOf("split-squat", "step-up"), listOf("hip-thrust", "glute-bridge"), listOf("calf-raise"), listOf("dead-bug", "plank")),
                    listOf(listOf("farmer-carry"))),
                createTemplate("Upper B", "Shoulders and arms", "Stop a set when form slows, not when you shake.", "RPE 7\u20138",
                    mapOf("beginner" to 40, "intermediate" to 55, "expert" to 65),
                    listOf(listOf("overhead-press", "pike-push-up", "floor-press"), listOf("inverted-row", "band-row", "one-arm-row"),
                        listOf("incline-push-up", "push-up", "dumbbell-bench"), listOf("face-pull", "lat-pulldown-band"), listOf("curl"), listOf("tricep-extension")),
                    listOf(listOf("side-plank", "pallof-press"))),
                createTemplate("Lower B", "Hinge emphasis", "Push the floor away. Keep the bar/bell close.", "RPE 7\u20138",
                    mapOf("beginner" to 40, "intermediate" to 55, "expert" to 65),
                    listOf(listOf("kettlebell-deadlift", "dumbbell-rdl", "hip-hinge-rdl"), listOf("step-up", "split-squat", "goblet-squat"),
                        listOf("hip-thrust", "glute-bridge"), listOf("wall-sit", "bodyweight-squat"), listOf("calf-raise"), listOf("bird-dog")),
                    listOf(listOf("suitcase-carry"))),
            ),
            "strength" to listOf(
                createTemplate("Squat focus", "Build the legs that carry everything else", "Work up, then do quality back-off sets.", "RPE 7\u20138",
                    mapOf("beginner" to 45, "intermediate" to 60, "expert" to 75),
                    listOf(listOf("goblet-squat", "bodyweight-squat", "sit-to-stand"), listOf("split-squat", "step-up"), listOf("hip-hinge-rdl", "dumbbell-rdl"), listOf("plank", "dead-bug")),
                    listOf(listOf("farmer-carry"))),
                createTemplate("Press and pull", "Upper-body force production", "A rigid midsection makes every press stronger.", "RPE 7\u20138",
                    mapOf("beginner" to 45, "intermediate" to 60, "expert" to 75),
                    listOf(listOf("overhead-press", "dumbbell-bench", "floor-press", "push-up"), listOf("bent-over-row", "one-arm-row", "inverted-row"),
                        listOf("incline-push-up", "pike-push-up"), listOf("face-pull", "band-row"), listOf("pallof-press")),
                    listOf(listOf("farmer-carry"))),
                createTemplate("Hinge focus", "Posterior chain strength", "The hinge is a hip motion, not a back round.", "RPE 7\u20138",
                    mapOf("beginner" to 45, "intermediate" to 60, "expert" to 75),
                    listOf(listOf("kettlebell-deadlift", "dumbbell-rdl", "hip-hinge-rdl"), listOf("hip-thrust", "glute-bridge"),
                        listOf("step-up", "split-squat"), listOf("suitcase-carry", "farmer-carry"), listOf("bird-dog")),
                    listOf(listOf("calf-raise"))),
            ),
            "endurance" to listOf(
                createTemplate("Aerobic base + lift", "Zone 2 with supporting strength", "You should be able to breathe through your nose for most of this.", "RPE 4\u20136",
                    mapOf("beginner" to 40, "intermediate" to 55, "expert" to 70),
                    listOf(listOf("zone2-walk", "incline-walk", "cycling", "rowing", "brisk-walk"), listOf("bodyweight-squat", "goblet-squat"),
                        listOf("band-row", "one-arm-row"), listOf("dead-bug", "plank")),
                    listOf(listOf("hip-flexor-stretch"))),
                createTemplate("Intervals", "Short efforts, full recoveries", "The easy parts must stay easy or the hard parts stop being useful.", "RPE 7\u20138 peaks",
                    mapOf("beginner" to 30, "intermediate" to 40, "expert" to 50),
                    listOf(listOf("jog-intervals", "cycling", "rowing", "shadow-boxing", "incline-walk"), listOf("marching-in-place", "brisk-walk"), listOf("bird-dog", "cat-cow")),
                    listOf(listOf("childs-pose", "hamstring-floss"))),
                createTemplate("Strength support", "Keep muscle while you log miles", "Two hard sets of the big patterns is enough today.", "RPE 6\u20137",
                    mapOf("beginner" to 35, "intermediate" to 45, "expert" to 55),
                    listOf(listOf("goblet-squat", "sit-to-stand"), listOf("push-up", "incline-push-up", "knee-push-up"), listOf("one-arm-row", "band-row"), listOf("hip-hinge-rdl", "glute-bridge"), listOf("farmer-carry")),
                    listOf(listOf("zone2-walk", "brisk-walk"))),
            ),
            "general-health" to listOf(
                createTemplate("Full body A", "The patterns of daily life, loaded", "Show up. Leave feeling better than you started.", "RPE 6",
                    mapOf("beginner" to 35, "intermediate" to 45, "expert" to 55),
                    listOf(listOf("sit-to-stand", "bodyweight-squat", "goblet-squat"), listOf("band-row", "one-arm-row"), listOf("incline-push-up", "knee-push-up", "push-up"), listOf("glute-bridge", "hip-hinge-rdl"), listOf("dead-bug", "bird-dog")),
                    listOf(listOf("brisk-walk", "zone2-walk"))),
                createTemplate("Walk and mobility", "Tissue quality and aerobic minutes", "Consistency beats intensity for healthspan.", "RPE 3\u20135",
                    mapOf("beginner" to 30, "intermediate" to 40, "expert" to 45),
                    listOf(listOf("brisk-walk", "zone2-walk", "incline-walk"), listOf("worlds-greatest-stretch", "hip-90-90"), listOf("thoracic-opener", "cat-cow"), listOf("hip-flexor-stretch", "hamstring-floss")),
                    listOf(listOf("childs-pose", "shoulder-caRs"))),
                createTemplate("Full body B", "Carries, hinges, and core", "Carries train the body as one piece \u2014 that is real-world strength.", "RPE 6",
                    mapOf("beginner" to 35, "intermediate" to 45, "expert" to 55),
                    listOf(listOf("kettlebell-deadlift", "dumbbell-rdl", "hip-hinge-rdl", "glute-bridge"), listOf("farmer-carry", "suitcase-carry"),
                        listOf("overhead-press", "floor-press", "incline-push-up"), listOf("pallof-press", "side-plank", "plank")),
                    listOf(listOf("calf-raise", "ankle-rocks"))),
            ),
            "mobility" to listOf(
                createTemplate("Strength through range", "Load the positions you want to own", "Strength is what makes mobility stick.", "RPE 5\u20136",
                    mapOf("beginner" to 35, "intermediate" to 45, "expert" to 50),
                    listOf(listOf("goblet-squat", "sit-to-stand", "bodyweight-squat"), listOf("hip-90-90", "worlds-greatest-stretch"), listOf("glute-bridge", "bird-dog"), listOf("thoracic-opener", "shoulder-caRs"), listOf("dead-bug")),
                    listOf(listOf("brisk-walk"))),
                createTemplate("Restore", "Breath, hips, and spine", "Slow exhales. Do not stretch into sharp pain.", "RPE 2\u20134",
                    mapOf("beginner" to 25, "intermediate" to 35, "expert" to 40),
                    listOf(listOf("cat-cow", "childs-pose"), listOf("hip-flexor-stretch", "hamstring-floss"), listOf("ankle-rocks", "hip-90-90"), listOf("thoracic-opener", "shoulder-caRs")),
                    listOf(listOf("zone2-walk", "brisk-walk"))),
                createTemplate("Carry and control", "Anti-rotation and gait", "A stable trunk makes every joint happier.", "RPE 5\u20136",
                    mapOf("beginner" to 30, "intermediate" to 40, "expert" to 45),
                    listOf(listOf("suitcase-carry", "farmer-carry"), listOf("pallof-press", "side-plank"), listOf("split-squat", "step-up", "sit-to-stand"), listOf("bird-dog", "dead-bug")),
                    listOf(listOf("worlds-greatest-stretch"))),
            ),
            "athletic" to listOf(
                createTemplate("Strength", "Force first", "Power is built on strength. Own the basics.", "RPE 7\u20138",
                    mapOf("beginner" to 45, "intermediate" to 60, "expert" to 70),
                    listOf(listOf("goblet-squat", "bodyweight-squat"), listOf("kettlebell-deadlift", "dumbbell-rdl"), listOf("push-up", "dumbbell-bench", "floor-press"), listOf("one-arm-row", "inverted-row"), listOf("pallof-press")),
                    listOf(listOf("farmer-carry"))),
                createTemplate("Power and work", "Crisp intent, then capacity", "If jumps are not appropriate for your joints, the walk and carry still count.", "RPE 7",
                    mapOf("beginner" to 35, "intermediate" to 45, "expert" to 55),
                    listOf(listOf("step-up", "split-squat"), listOf("shadow-boxing", "jog-intervals", "jump-rope", "marching-in-place"), listOf("overhead-press", "pike-push-up"), listOf("hip-thrust", "glute-bridge")),
                    listOf(listOf("incline-walk", "rowing"))),
                createTemplate("Repeatability", "Stay strong while tired", "Keep positions honest as fatigue arrives.", "RPE 6\u20137",
                    mapOf("beginner" to 40, "intermediate" to 50, "expert" to 60),
                    listOf(listOf("farmer-carry", "suitcase-carry"), listOf("push-up", "incline-push-up"), listOf("band-row", "one-arm-row"), listOf("bodyweight-squat", "goblet-squat"), listOf("plank", "side-plank")),
                    listOf(listOf("zone2-walk"))),
            ),
        )

        /**
         * Fills the warm-up position with WARM, so the goal templates only state their main and
         * finisher slots. minutes is keyed by the profile's level string.
         */
        private fun createTemplate(
            title: String, focus: String, coaching: String, intensity: String,
            minutes: Map<String, Int>, main: List<List<String>>, finisher: List<List<String>>,
        ): SessionTemplate = SessionTemplate(title, focus, coaching, intensity, minutes, WARM, main, finisher)
    }

    /* ===== Public API ====================================================== */

    fun getDayPlan(profile: Profile, date: String): DayPlan {
        // Training versus rest depends only on the weekday and days per week, not on the start
        // date.
        val train = isTrainingDay(date, profile.daysPerWeek)
        // A null goal is allowed here; the focus line then falls back to "Health".
        val goal = catalog.goal(profile.pgoal())
        // An unknown goal id falls back to the general-health bank. That key must stay in
        // templates, or the !! throws.
        val bank = templates[profile.pgoal()] ?: templates["general-health"]!!
        val started = profile.started()
        // With no start date recorded, the date itself is the start, so the index is 0 and a
        // training day gets the bank's first template.
        val trainDaysSoFar = countTrainIndex(if (started.isNotBlank()) started else date, date, profile.daysPerWeek)
        // Rotates through the bank by training-day count. Example: fat-loss has four templates, so
        // the sixth training day since the start has index 5, and 5 % 4 = 1 picks "Upper
        // strength". Rest days ignore the index but still report it as dayIndex.
        val template = if (train) bank[trainDaysSoFar % bank.size] else REST

        // One set is shared across all three blocks, so an exercise picked for the warm-up cannot
        // come back in the main or finisher block. Because the blocks fill in order, the warm-up
        // gets first claim.
        val used = mutableSetOf<String>()
        val warmup = collect(profile, used, template.warmup, "Warm-up")
        val main = collect(profile, used, template.main, "Main")
        val finisher = collect(profile, used, template.finisher, "Finisher")

        val meals = pickMeals(profile, date)
        val supplements = pickSupplements(profile)

        // Takes up to the first four ingredients of each planned meal. A meal id missing from the
        // catalog adds nothing, and distinct removes ingredients repeated across meals.
        val grocery = meals.flatMap { p ->
            (catalog.meal(p.mealId)?.ingredients()?.take(4) ?: emptyList<String>())
        }.distinct()

        var coaching = template.coaching
        // The note is added only when the profile lists conditions, matching the condition
        // filtering that pickFromSlot and pickMeals have already applied.
        if (profile.conditionIds.isNotEmpty()) {
            coaching += " Today's plan is already filtered for your health notes \u2014 still stop for sharp pain or warning symptoms."
        }

        // Minutes default to 40 when the template has no entry for the profile's level. On
        // training days the focus is prefixed with the goal name and a middle dot.
        return DayPlan(
            date = date, dayIndex = trainDaysSoFar, isRest = !train,
            title = template.title,
            focus = if (train) "${goal?.gname() ?: "Health"} \u00b7 ${template.focus}" else template.focus,
            coaching = coaching, minutes = template.minutes[profile.plevel()] ?: 40,
            intensity = template.intensity, warmup = warmup, main = main, finisher = finisher,
            meals = meals, supplements = supplements, grocery = grocery,
        )
    }

    /**
     * Walks the slots in order and adds each pick to used at once, so later slots in the same
     * block, and later blocks, skip it. A slot with no possible pick is dropped, so the result can
     * be shorter than slots.
     */
    private fun collect(profile: Profile, used: MutableSet<String>, slots: List<List<String>>, block: String): List<PlannedExercise> {
        val out = mutableListOf<PlannedExercise>()
        for (slot in slots) {
            val ex = pickFromSlot(slot, profile, used) ?: continue
            used.add(ex.eid())
            out.add(PlannedExercise(ex.eid(), catalog.prescription(ex, profile.plevel()), block))
        }
        return out
    }

    /**
     * Returns the exercises in workout order: warm-up, then main, then finisher.
     */
    fun allPlanned(plan: DayPlan): List<PlannedExercise> = plan.warmup + plan.main + plan.finisher

    /* ===== Selection ======================================================= */

    private fun weekdayTrainDays(daysPerWeek: Int): List<Int> {
        // Days per week is clamped to 2..7, so 1 plans like 2 (weekdays 2 and 4) and 9 plans like
        // 7 (every day).
        val n = daysPerWeek.coerceIn(2, 7)
        return WEEKDAY_TRAIN[n] ?: listOf(1, 3, 5)
    }

    /**
     * Public so callers can mark training days on their own; countTrainIndex also calls it for
     * each day it walks.
     */
    fun isTrainingDay(dateIso: String, daysPerWeek: Int): Boolean {
        return weekdayTrainDays(daysPerWeek).contains(Dates.dayOfWeek(dateIso))
    }

    /**
     * A full-gym profile passes every exercise. Otherwise "none" entries are ignored, an exercise
     * needing no gear passes, and any other item the exercise lists must appear in the profile's
     * gear.
     */
    private fun equipmentOk(ex: Exercise, equipment: List<String>): Boolean {
        if (equipment.contains("full-gym")) return true
        val need = ex.gear().filter { it != "none" }
        if (need.isEmpty()) return true
        return need.all { equipment.contains(it) }
    }

    /**
     * An exercise is excluded when any one of the profile's conditions has a note with fit
     * "avoid". A condition with no note does not exclude it.
     */
    private fun avoided(ex: Exercise, conditions: List<String>): Boolean {
        return conditions.any { ex.notes()[it]?.fit == "avoid" }
    }

    /**
     * Slot order is the order of preference: the first listed exercise that exists in the catalog,
     * fits the gear, is not avoided and is not yet used wins. Ids missing from the catalog are
     * dropped.
     */
    private fun pickFromSlot(slot: List<String>, profile: Profile, used: Set<String>): Exercise? {
        val candidates = slot.map { catalog.exercise(it) }.filterNotNull()
        val pool = candidates.filter { ex ->
            equipmentOk(ex, profile.gear) && !avoided(ex, profile.conditionIds) && !used.contains(ex.eid())
        }
        // When the whole slot is filtered out, the pick falls back to the first matching exercise
        // in the entire catalog, cardio excluded. That exercise may have nothing to do with the
        // slot's movement. A null result makes collect skip the slot.
        if (pool.isNotEmpty()) return pool[0]
        // Fallback: anything safe + equipment-ok that is not cardio.
        return catalog.catalog.exercises().firstOrNull { ex ->
            equipmentOk(ex, profile.gear) && !avoided(ex, profile.conditionIds) &&
                !used.contains(ex.eid()) && (ex.category != "cardio")
        }
    }

    /**
     * Polynomial string hash with multiplier 31, wrapping on Int overflow, then made non-negative
     * with abs. The same date and slot text always give the same value, so a day's meals stay
     * stable across calls.
     */
    private fun hash(s: String): Int {
        var h = 0
        for (ch in s) h = h * 31 + ch.code
        return abs(h)
    }

    /**
     * Fills breakfast, lunch, dinner and snack in that order. used keeps one meal from filling two
     * slots in the same day.
     */
    private fun pickMeals(profile: Profile, date: String): List<PlannedMeal> {
        val slots = listOf("breakfast", "lunch", "dinner", "snack")
        val used = mutableSetOf<String>()
        return slots.mapIndexed { i, s ->
            // Meals of this slot's type, not yet picked today and not marked "avoid" for any condition.
            val candidates = catalog.catalog.meals().filter { m ->
                m.type == s && !used.contains(m.mid()) &&
                    profile.conditionIds.none { m.notes()[it]?.fit == "avoid" }
            }
            // sortedByDescending is stable, so meals with equal scores keep their catalog order.
            val ranked = candidates.sortedByDescending { m ->
                scoreMeal(m, profile)
            }
            // Rotates among the top three by date. For example, with five ranked meals the hash is
            // taken modulo 3, picking rank 0, 1 or 2; with one meal it always picks that one. An
            // empty list gives index 0 and a null pick.
            val pick = ranked.getOrNull(if (ranked.isEmpty()) 0 else hash("$date$s") % minOf(3, ranked.size))
            // The fallback ignores the used set and the avoid notes: it takes the first meal of
            // this type, else the meal at the slot's position in the catalog, else the first meal.
            // first throws if the catalog has no meals.
            val meal = pick ?: catalog.catalog.meals().firstOrNull { it.type == s } ?: catalog.catalog.meals().getOrNull(i) ?: catalog.catalog.meals().first()
            // The fallback meal is also recorded, so later slots avoid it through the candidate
            // filter.
            used.add(meal.mid())
            PlannedMeal(meal.mid(), s)
        }
    }

    /**
     * Additive score used only for ranking, so only the order between meals matters. Example: a
     * fat-loss profile with the keto flag, and a meal listing fat-loss as a goal, 30 g protein and
     * a keto tag, scores 3 + 1 + 5 = 9.
     */
    private fun scoreMeal(m: Meal, profile: Profile): Int {
        var s = 0
        if (m.goals().contains(profile.pgoal())) s += 3
        // Each condition adds its own adjustment, so a meal recommended for two conditions gains
        // 4.
        for (c in profile.conditionIds) {
            val fit = m.notes()[c]?.fit
            if (fit == "recommended") s += 2
            else if (fit == "caution") s -= 2
        }
        // The protein bonus applies only to the fat-loss goal, with 25 as an inclusive threshold.
        if (profile.pgoal() == "fat-loss" && m.protein >= 25) s += 1
        // Diet flags adjust the score by the meal's tags.
        val flags = profile.diets()
        // Null tags count as no tags, so every diet flag below gives that meal its lowest or
        // neutral adjustment.
        val tags = m.tags ?: emptyList()
        if (flags.contains("keto")) {
            // Keto favors keto-tagged meals strongly, gives low-carb meals a small bonus and
            // penalizes all others.
            s += if (tags.contains("keto")) 5 else if (tags.contains("low-carb")) 1 else -2
        }
        if (flags.contains("gluten-free")) {
            // A meal tagged gluten drops by 6, which outweighs a goal match of 3, so such meals
            // sink below untagged ones for gluten-free profiles.
            s += if (tags.contains("gluten-free")) 4 else if (tags.contains("gluten")) -6 else 0
        }
        if (flags.contains("animal-protein")) {
            // For the animal-protein flag, any of these four tags counts as animal protein.
            // Vegetarian meals are penalized, and untagged meals are left as they are.
            val animal = tags.any { it == "animal-protein" || it == "beef" || it == "chicken" || it == "turkey" }
            s += if (animal) 4 else if (tags.contains("vegetarian")) -2 else 0
        }
        return s
    }

    /**
     * Checks ids in the fixed order of preferred and stops at five, so earlier ids crowd out later
     * ones. Example: for a strength goal with no conditions, whey, creatine, omega-3, vitamin-d
     * and magnesium fill all five slots, as long as each is in the catalog and passes its notes
     * and goals checks. Electrolytes and the rest are then never reached.
     */
    private fun pickSupplements(profile: Profile): List<String> {
        val goal = profile.pgoal()
        val preferred = listOf(
            "whey-protein", "creatine-monohydrate", "omega-3", "vitamin-d",
            "magnesium-glycinate", "electrolytes", "psyllium", "collagen", "caffeine",
        )
        val conditions = profile.conditionIds
        // Caffeine is dropped for profiles listing hypertension or heart disease.
        val stimulantRisk = conditions.contains("hypertension") || conditions.contains("heart-disease")
        val out = mutableListOf<String>()
        for (id in preferred) {
            if (out.size >= 5) break
            // Ids not found in the catalog are skipped, not added.
            val s = catalog.supplement(id) ?: continue
            if (id == "caffeine" && stimulantRisk) continue
            if (id == "iron-caution") continue
            if (conditions.any { s.notes()[it]?.fit == "avoid" }) continue
            // Of the goals outside this list, only endurance drops creatine here; the others still
            // face the goals check below.
            if (id == "creatine-monohydrate" && goal !in listOf("muscle-gain", "strength", "athletic", "fat-loss")) {
                if (goal == "endurance") continue
            }
            // Caffeine is kept only for the athletic, endurance and fat-loss goals.
            if (id == "caffeine" && goal !in listOf("athletic", "endurance", "fat-loss")) continue
            // Psyllium is kept for the fat-loss or general-health goal, or when the profile lists
            // type-2-diabetes.
            if (id == "psyllium" && goal !in listOf("fat-loss", "general-health") && !conditions.contains("type-2-diabetes")) continue
            // Collagen needs either a joint-pain condition or the mobility goal.
            if (id == "collagen" && !conditions.contains("joint-pain") && goal != "mobility") continue
            // A supplement that lists goals, none of them the profile's, is dropped, except the
            // four core ids, which pass whatever goals they list.
            if (s.goals().isNotEmpty() && !s.goals().contains(goal) && id !in listOf("omega-3", "vitamin-d", "magnesium-glycinate", "whey-protein")) continue
            out.add(id)
        }
        // Ensures the list is never empty. These two are added without the catalog and notes
        // checks applied above.
        if (out.isEmpty()) out.addAll(listOf("omega-3", "vitamin-d"))
        return out
    }

    /**
     * Counts the training days from start to date, both inclusive, and subtracts one to get a
     * zero-based index, clamped at 0. Example: three days per week (weekdays 1, 3, 5), start on
     * weekday 1, date on weekday 5 of the same week: five dates are walked, three train, and the
     * index is 2. A negative day count makes the range empty, giving 0. The loop is linear in the
     * days since the start.
     */
    private fun countTrainIndex(start: String, date: String, daysPerWeek: Int): Int {
        val days = Dates.daysBetween(start, date)
        var n = 0
        val c: Calendar = Dates.parse(start)
        for (i in 0..days) {
            val iso = Dates.format(c)
            // Each date is re-formatted to ISO text so the same weekday rule as getDayPlan decides
            // it.
            if (isTrainingDay(iso, daysPerWeek)) n++
            c.add(Calendar.DAY_OF_YEAR, 1)
        }
        return maxOf(0, n - 1)
    }

    /**
     * Builds consecutive day plans, each computed on its own from the profile. The calendar is
     * advanced only after the current date is formatted, so the first plan is for startIso itself.
     * days of 0 or less gives an empty list.
     */
    fun getWeekPlans(profile: Profile, startIso: String, days: Int = 7): List<DayPlan> {
        val c: Calendar = Dates.parse(startIso)
        return (0 until days).map {
            val day = getDayPlan(profile, Dates.format(c))
            c.add(Calendar.DAY_OF_YEAR, 1)
            day
        }
    }
}
