package com.dordatro.forgepath.data

/** Session shape for a session type. */
data class SessionTemplate(
    val title: String,
    val focus: String,
    val coaching: String,
    val intensity: String,
    val minutes: Map<String, Int>,
    val warmup: List<List<String>>,
    val main: List<List<String>>,
    val finisher: List<List<String>>,
)
