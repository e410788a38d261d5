/*
 * Holds one guide section whose parts all default to null when absent.
 */
package com.dordatro.forgepath.data

data class GuideBlock(
    val heading: String? = null,
    val body: String? = null,
    val steps: List<String>? = null,
    val bullets: List<GuideBullet>? = null,
    val note: String? = null
)
