package com.dordatro.forgepath.data

/** Calorie + macro targets. */
data class MacroTargets(val bmr: Int, val tdee: Int, val calories: Int, val protein: Int, val fat: Int, val carbs: Int)
