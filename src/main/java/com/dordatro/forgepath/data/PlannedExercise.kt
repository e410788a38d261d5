package com.dordatro.forgepath.data

/** A prescribed exercise within a block: which id, how to prescribe it. */
data class PlannedExercise(val exerciseId: String, val prescription: String, val block: String)
