package com.dordatro.forgepath.data

/** Daily supplement check entry: which supplement, and whether it was taken. */
data class SupplementLog(
    val supplementId: String? = "",
    val name: String? = "",
    val taken: Boolean = false,
)
