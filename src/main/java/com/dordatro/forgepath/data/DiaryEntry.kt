/*
 * Records one date's workout, lifts, meals, supplements, body measures, sleep, energy, water and
 * notes.
 */
package com.dordatro.forgepath.data

/**
 * Lists and date are nullable; the accessors below fall back to empty values.
 */
data class DiaryEntry(
    val date: String? = "",
    val workoutTitle: String? = null,
    val workoutCompleted: Boolean = false,
    val loggedExercises: List<LoggedExercise>? = emptyList(),
    val mealsLogged: List<MealLog>? = emptyList(),
    val supplementsLogged: List<SupplementLog>? = emptyList(),
    val weightKg: Double? = null,
    val waistCm: Double? = null,
    val sleepHours: Double? = null,
    val energy: Int? = null,
    val waterMl: Int? = null,
    val notes: String? = null,
) {
    /**
     * An empty list and a missing one look the same to callers.
     */
    fun meals(): List<MealLog> = mealsLogged ?: emptyList()
    fun supps(): List<SupplementLog> = supplementsLogged ?: emptyList()
    fun lifts(): List<LoggedExercise> = loggedExercises ?: emptyList()
    /**
     * A missing date becomes an empty string, which Dates.parse rejects.
     */
    fun date(): String = date ?: ""
}
