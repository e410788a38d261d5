package com.dordatro.forgepath.data

/** A planned meal: which catalog id and which slot it fills. */
data class PlannedMeal(val mealId: String, val slot: String)
