/*
 * Guide header text; each field is nullable and defaults to empty.
 */
package com.dordatro.forgepath.data

data class GuideMeta(
    val title: String? = "",
    val subtitle: String? = "",
    val tagline: String? = ""
)
