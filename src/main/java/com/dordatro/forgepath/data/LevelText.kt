package com.dordatro.forgepath.data

/**
 * Null and blank count alike as missing, and any unrecognised level reads as beginner.
 */
data class LevelText(val beginner: String? = "", val intermediate: String? = "", val expert: String? = "") {
    /** Text for the given level, falling back to the next lower level when blank. */
    fun at(level: String): String = when (level) {
        "expert" -> (expert ?: "").ifBlank { (intermediate ?: "").ifBlank { beginner ?: "" } }
        "intermediate" -> (intermediate ?: "").ifBlank { beginner ?: "" }
        else -> beginner ?: ""
    }
}
