package com.dordatro.forgepath.data

/** Per-condition guidance; 'fit' defaults to "modify". */
data class ConditionNote(
    val fit: String? = "modify",
    val note: String? = "",
)
