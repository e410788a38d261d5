/*
 * Holds twelve summary values in one immutable record; it computes nothing itself, and no field
 * has a default.
 */
package com.dordatro.forgepath.data

data class JourneyStats(
    val start: String, val elapsed: Int, val weeks: Int, val completed: Int,
    val loggedDays: Int, val weightDelta: Double, val suggested: String,
    val nextNeed: Int, val nextLabel: String, val streak: Int, val weekComplete: Int,
    val progressToNext: Float,
)
