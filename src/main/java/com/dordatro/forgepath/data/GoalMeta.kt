/*
 * Describes one goal with nullable text fields; gid and gname return an empty string when id or
 * name is null.
 */
package com.dordatro.forgepath.data

data class GoalMeta(
    val id: String? = "",
    val name: String? = "",
    val summary: String? = "",
    val calorieBias: Int = 0,
    val proteinPerKg: Double = 1.6,
    val cardioBias: String? = "moderate",
    val strengthBias: String? = "moderate"
) {
    fun gid(): String = id ?: ""
    fun gname(): String = name ?: ""
}
