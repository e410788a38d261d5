/*
 * One guide section: nullable id and title, optional intro, nullable block list.
 */
package com.dordatro.forgepath.data

data class GuideSection(
    val id: String? = "",
    val title: String? = "",
    val intro: String? = null,
    val blocks: List<GuideBlock>? = emptyList()
)
