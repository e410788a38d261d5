/*
 * Records one set's reps, optional weight in kilograms and done flag; a missing weight stays null.
 */
package com.dordatro.forgepath.data

data class LoggedSet(val reps: Int = 0, val weightKg: Double? = null, val done: Boolean = false)
