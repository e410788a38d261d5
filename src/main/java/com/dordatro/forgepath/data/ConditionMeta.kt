/*
 * Catalog condition entry; cid and cname turn a null id or name into an empty string.
 */
package com.dordatro.forgepath.data

data class ConditionMeta(
    val id: String? = "",
    val name: String? = "",
    val summary: String? = "",
    val trainingNotes: String? = "",
    val nutritionNotes: String? = "",
    val redFlags: String? = "",
) {
    fun cid() = id ?: ""
    fun cname() = name ?: ""
}
