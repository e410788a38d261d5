/*
 * Root guide model holding optional metadata and a nullable section list.
 */
package com.dordatro.forgepath.data

data class GuideDoc(
    val meta: GuideMeta? = GuideMeta(),
    val sections: List<GuideSection>? = emptyList()
)
