/*
 * Reads catalog.json from the app's assets once, when the store is built, then answers lookups by
 * id. Each lookup scans the matching catalog list in order and returns the first match, or null
 * when nothing matches.
 */
package com.dordatro.forgepath.data

import android.content.Context
import com.google.gson.Gson

/** Loads the bundled catalog once and offers id lookups. */
class CatalogStore(context: Context) {
    /**
     * Opening a missing asset throws here. Gson gives null for empty text, which falls back to an
     * empty Catalog.
     */
    val catalog: Catalog = context.assets
        .open("catalog.json")
        .bufferedReader()
        .use { Gson().fromJson(it.readText(), Catalog::class.java) }
        ?: Catalog()

    fun exercise(id: String): Exercise? = catalog.exercises().firstOrNull { it.eid() == id }
    fun meal(id: String): Meal? = catalog.meals().firstOrNull { it.mid() == id }
    fun supplement(id: String): Supplement? = catalog.supplements().firstOrNull { it.sid() == id }
    /**
     * An unknown id falls back to the general-health goal, so null means neither goal exists.
     */
    fun goal(id: String): GoalMeta? =
        catalog.goals().firstOrNull { it.gid() == id } ?: catalog.goals().firstOrNull { it.gid() == "general-health" }
    fun condition(id: String): ConditionMeta? = catalog.conditions().firstOrNull { it.cid() == id }

    fun prescription(ex: Exercise, level: String): String = (ex.prescription ?: LevelText()).at(level)
    fun modification(ex: Exercise, level: String): String = (ex.modifications ?: LevelText()).at(level)
}
