package com.dordatro.forgepath.data

/**
 * Per-meal eaten snapshot inside the diary.
 *
 * @property mealId references the source [Meal.id].
 * @property name display name.
 * @property eaten `true` once the meal has been marked as eaten.
 */
data class MealLog(
    val mealId: String? = "",
    val name: String? = "",
    val eaten: Boolean = false
)
