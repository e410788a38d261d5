/*
 * Lists the selectable equipment as ordered pairs, each with a lowercase hyphenated key first and
 * its display label second.
 */
package com.dordatro.forgepath.data

object Equipment {
    val all: List<Pair<String, String>> = listOf(
        "none" to "Bodyweight",
        "dumbbells" to "Dumbbells",
        "barbell" to "Barbell",
        "bands" to "Bands",
        "kettlebell" to "Kettlebell",
        "pullup-bar" to "Pull-up bar",
        "bench" to "Bench",
        "cardio-machine" to "Cardio machine",
        "full-gym" to "Full gym",
    )
}
