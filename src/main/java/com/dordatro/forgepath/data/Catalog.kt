package com.dordatro.forgepath.data

/**
 * The bundled knowledge base: exercises, meals, supplements, conditions and goals.
 * Deserialized from assets/catalog.json. The accessor functions return an empty list
 * where the JSON left a list out.
 */
data class Catalog(
    val exercises: List<Exercise>? = emptyList(),
    val meals: List<Meal>? = emptyList(),
    val supplements: List<Supplement>? = emptyList(),
    val conditions: List<ConditionMeta>? = emptyList(),
    val goals: List<GoalMeta>? = emptyList(),
) {
    /**
     * An explicit null in the JSON still reaches these fields, so callers should read the
     * accessors.
     */
    fun exercises() = exercises ?: emptyList()
    fun meals() = meals ?: emptyList()
    fun supplements() = supplements ?: emptyList()
    fun conditions() = conditions ?: emptyList()
    fun goals() = goals ?: emptyList()
}
