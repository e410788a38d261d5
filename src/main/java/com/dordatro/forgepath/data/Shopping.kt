package com.dordatro.forgepath.data

/** Build the grocery list from a week of day plans, sorted by label. */
object Shopping {
    /** Normalise a grocery line so the same item written differently groups together
     *  ("Spinach " and "spinach" -> one line). */
    fun groceryKey(raw: String): String = raw.lowercase()
        .replace(Regex("\\s+"), " ")
        .trim()

    fun fromPlans(plans: List<DayPlan>, catalog: CatalogStore): List<ShopItem> {
        val map = LinkedHashMap<String, ShopItem>()
        for (plan in plans) for (slot in plan.meals) {
            val meal = catalog.meal(slot.mealId) ?: continue
            for (ing in meal.ingredients()) {
                val k = groceryKey(ing)
                if (k.isEmpty()) continue
                val prev = map[k]
                // Count rises once per occurrence, so a meal planned on two days counts twice, but
                // its name is added to from only once.
                map[k] = if (prev != null) prev.copy(
                    count = prev.count + 1,
                    from = if (meal.mname() in prev.from) prev.from else prev.from + meal.mname(),
                ) else ShopItem(k, ing, 1, listOf(meal.mname()))
            }
        }
        // Label keeps the first raw spelling seen, so sorting lowercases it.
        return map.values.sortedBy { it.label.lowercase() }
    }
}
