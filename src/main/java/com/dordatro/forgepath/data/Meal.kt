package com.dordatro.forgepath.data

/**
 * A meal record. `conditionNotes` maps condition key -> note; `goals` lists
 * the goal keys the meal is tagged for.
 *
 * Text and collection fields are nullable; the accessors below return a blank
 * or empty value in place of `null`.
 *
 * @property id meal identifier.
 * @property name display name.
 * @property type meal category; defaults to `"lunch"`.
 * @property minutes preparation time in minutes.
 * @property servings number of servings in the recipe.
 * @property calories kcal per serving.
 * @property protein protein grams per serving.
 * @property carbs carbohydrate grams per serving.
 * @property fat fat grams per serving.
 * @property fiber dietary fiber grams per serving.
 * @property ingredients list of ingredient strings.
 * @property steps list of preparation step strings.
 * @property storage storage note.
 * @property bodyImpact body-impact summary.
 * @property healthImpact health-impact summary.
 * @property goals goal keys this meal is tagged for.
 * @property conditionNotes map of condition key → note.
 * @property tags searchable tags.
 */
data class Meal(
    val id: String? = "",
    val name: String? = "",
    val type: String? = "lunch",
    val minutes: Int = 15,
    val servings: Int = 1,
    val calories: Int = 0,
    val protein: Int = 0,
    val carbs: Int = 0,
    val fat: Int = 0,
    val fiber: Int = 0,
    val ingredients: List<String>? = emptyList(),
    val steps: List<String>? = emptyList(),
    val storage: String? = "",
    val bodyImpact: String? = "",
    val healthImpact: String? = "",
    val goals: List<String>? = emptyList(),
    val conditionNotes: Map<String, ConditionNote>? = emptyMap(),
    val tags: List<String>? = emptyList(),
) {
    // Null-safe accessors.
    fun mid(): String = id ?: ""

    /**
     * Blank in place of null, so display code never receives null.
     */
    fun mname(): String = name ?: ""

    /**
     * Call with parentheses for a non-null list; `meal.ingredients` without them still reads the
     * nullable property.
     */
    fun ingredients(): List<String> = ingredients ?: emptyList()

    fun steps(): List<String> = steps ?: emptyList()

    /**
     * Defaults apply only when an argument is omitted; an explicit null passed in still needs
     * these fallbacks.
     */
    fun notes(): Map<String, ConditionNote> = conditionNotes ?: emptyMap()

    fun goals(): List<String> = goals ?: emptyList()
}
