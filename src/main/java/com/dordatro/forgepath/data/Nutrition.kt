package com.dordatro.forgepath.data

/** Nutrition math. */
object Nutrition {
    /**
     * Mifflin–St Jeor BMR; any sex other than exactly "male" gets -161. E.g. 70 kg, 175 cm, 30,
     * male → 1648.75.
     */
    fun mifflin(weightKg: Double, heightCm: Double, age: Int, sex: String): Double {
        val s = if (sex == "male") 5.0 else -161.0
        return 10 * weightKg + 6.25 * heightCm - age * 5 + s
    }

    /**
     * Days 0–2 → 1.3, 3 → 1.4, 4–5 → 1.55, 6 or more → 1.7.
     */
    fun activityFactor(daysPerWeek: Int): Double = when {
        daysPerWeek <= 2 -> 1.3
        daysPerWeek == 3 -> 1.4
        daysPerWeek <= 5 -> 1.55
        else -> 1.7
    }

    fun targets(profile: Profile, goal: GoalMeta?): MacroTargets {
        val bmr = mifflin(profile.weightKg, profile.heightCm, profile.age, profile.psex())
        val tdee = activityFactor(profile.daysPerWeek) * bmr
        val bias = goal?.calorieBias ?: 0
        val protPerKg = goal?.proteinPerKg ?: 1.6
        // Never below 1200 kcal; toInt truncates the fraction.
        val cal = maxOf(1200, (bias + tdee).toInt())
        val prot = (profile.weightKg * protPerKg).toInt()
        val fat = (cal * 0.28 / 9).toInt()
        // Carbs take the leftover calories: 2000 kcal, 112 g protein, 62 g fat → (2000 - 448 -
        // 558) / 4 = 248 g.
        val carb = (cal - prot * 4 - fat * 9) / 4
        return MacroTargets(bmr.toInt(), tdee.toInt(), cal, prot, fat, carb)
    }

    fun kgToLb(kg: Double) = kg * 2.20462
    fun lbToKg(lb: Double) = lb / 2.20462

    /** Converts centimeters to whole feet and rounded inches, e.g. 172 → 5 ft 8 in. */
    fun cmToFtIn(cm: Double): Pair<Int, Int> {
        val totalIn = cm / 2.54
        var ft = (totalIn / 12).toInt()
        var inc = Math.round(totalIn - ft * 12).toInt()
        // Rounding can reach a full foot; carry it over.
        if (inc == 12) { ft += 1; inc = 0 }
        return ft to inc
    }

    /** Format a kg weight for display in the current unit. */
    fun formatWeight(kg: Double, unit: String, digits: Int = 1): String =
        if (unit == "imperial") "%.${digits}f lb".format(kgToLb(kg)) else "%.${digits}f kg".format(kg)

    /** Format a cm height for display in the current unit. */
    fun formatHeight(cm: Double, unit: String): String {
        if (unit == "imperial") {
            val (ft, inc) = cmToFtIn(cm)
            return "$ft'$inc\""
        }
        return "${cm.toInt()} cm"
    }

    fun bmi(weightKg: Double, heightCm: Double): Double {
        val m = heightCm / 100.0
        return weightKg / (m * m)
    }
}
