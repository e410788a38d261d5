/*
 * Records one logged exercise with its sets; every field is nullable, so readers must handle null.
 */
package com.dordatro.forgepath.data

data class LoggedExercise(
    val exerciseId: String? = "",
    val name: String? = "",
    val prescription: String? = "",
    val sets: List<LoggedSet>? = emptyList(),
    val notes: String? = null,
)
