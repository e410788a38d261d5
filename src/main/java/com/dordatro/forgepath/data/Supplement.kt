/*
 * Models one supplement catalog entry; every constructor parameter has a default, and the
 * accessors give callers empty values instead of nulls for the id, name, condition notes and
 * goals.
 */
package com.dordatro.forgepath.data

/** A supplement guidance catalog entry; fields are nullable and read through the
 *  null-safe accessors below. */
data class Supplement(
    val id: String? = "",
    val name: String? = "",
    val category: String? = "",
    val dosage: String? = "",
    val timing: String? = "",
    val evidence: String? = "",
    val bodyImpact: String? = "",
    val healthImpact: String? = "",
    val whoFor: String? = "",
    val cautions: String? = "",
    val foodFirst: String? = "",
    val goals: List<String>? = emptyList(),
    val conditionNotes: Map<String, ConditionNote>? = emptyMap(),
) {
    fun sid(): String = id.orEmpty()
    fun sname(): String = name.orEmpty()
    /**
     * A null map comes back as an empty map, so a lookup by condition key simply finds nothing.
     */
    fun notes(): Map<String, ConditionNote> = conditionNotes.orEmpty()
    fun goals(): List<String> = goals ?: emptyList()
}
