/*
 * Holds one dated day of a plan, rest or training, with warmup, main and finisher exercise lists
 * plus meals, supplements and groceries.
 */
package com.dordatro.forgepath.data

data class DayPlan(
    val date: String,
    val dayIndex: Int,
    val isRest: Boolean,
    val title: String,
    val focus: String,
    val coaching: String,
    val minutes: Int,
    val intensity: String,
    val warmup: List<PlannedExercise>,
    val main: List<PlannedExercise>,
    val finisher: List<PlannedExercise>,
    val meals: List<PlannedMeal>,
    val supplements: List<String>,
    val grocery: List<String>,
)
