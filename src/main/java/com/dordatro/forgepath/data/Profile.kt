/*
 * Holds the user's profile as a data class with nullable, defaulted fields, and adds accessors
 * that fall back to those defaults so callers read normalized values without null checks.
 */
package com.dordatro.forgepath.data

/** User profile. */
data class Profile(
    val name: String? = "",
    val age: Int = 30,
    val sex: String? = "female",
    val heightCm: Double = 168.0,
    val weightKg: Double = 70.0,
    val goal: String? = "general-health",
    val conditions: List<String>? = emptyList(),
    val level: String? = "beginner",
    val equipment: List<String>? = emptyList(),
    val daysPerWeek: Int = 3,
    val unitSystem: String? = "imperial",
    val reminders: Boolean = true,
    val onboardingComplete: Boolean = false,
    val startDate: String? = "",
    val dietFlags: List<String>? = emptyList(),
) {
    // Accessors that substitute the defaults for null (and, for strings with a default, blank) values.
    fun pname(): String = name ?: ""
    /**
     * A null, empty or whitespace-only value yields "female"; for example " " becomes "female".
     */
    fun psex(): String = sex.orEmpty().ifBlank { "female" }
    fun pgoal(): String = goal.orEmpty().ifBlank { "general-health" }
    val conditionIds: List<String> get() = conditions ?: emptyList()
    val gear: List<String> get() = equipment ?: emptyList()
    fun plevel(): String = level.orEmpty().ifBlank { "beginner" }
    fun units(): String = unitSystem.orEmpty().ifBlank { "imperial" }
    /**
     * Only null maps to "" here, so a blank date is returned unchanged.
     */
    fun started(): String = startDate ?: ""
    fun diets(): List<String> = dietFlags ?: emptyList()
}
