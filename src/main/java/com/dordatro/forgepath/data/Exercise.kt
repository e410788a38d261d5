/*
 * Models one exercise as a record whose fields are all nullable with defaults, so it can be built
 * with any field omitted; the accessors below return an empty string, list or map in place of
 * null.
 */
package com.dordatro.forgepath.data

data class Exercise(
    val id: String? = "",
    val name: String? = "",
    val category: String? = "strength",
    val muscles: List<String>? = emptyList(),
    val equipment: List<String>? = emptyList(),
    val level: String? = "beginner",
    val impact: String? = "low",
    val pattern: String? = "",
    val description: String? = "",
    val steps: List<String>? = emptyList(),
    val cues: List<String>? = emptyList(),
    val bodyImpact: String? = "",
    val healthImpact: String? = "",
    val conditionNotes: Map<String, ConditionNote>? = emptyMap(),
    val modifications: LevelText? = LevelText(),
    val alternatives: List<String>? = emptyList(),
    val prescription: LevelText? = LevelText()
) {
    /**
     * Defaults apply only when an argument is omitted, so a field explicitly passed as null stays
     * null, and these accessors hide that from callers.
     */
    fun eid(): String = id ?: ""
    fun ename(): String = name ?: ""
    fun notes(): Map<String, ConditionNote> = conditionNotes ?: emptyMap()
    fun steps(): List<String> = steps ?: emptyList()
    fun cues(): List<String> = cues ?: emptyList()
    fun muscles(): List<String> = muscles ?: emptyList()
    fun gear(): List<String> = equipment ?: emptyList()
}
