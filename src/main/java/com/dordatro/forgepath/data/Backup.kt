package com.dordatro.forgepath.data

import com.dordatro.forgepath.Brand
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.time.Instant

/**
 * Versioned JSON backups: a snapshot of the whole app state.
 *
 * The envelope fields are written alongside the state's own fields, and a file without them is
 * still accepted.
 */
object Backup {
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    private val diets = setOf("keto", "gluten-free", "animal-protein")

    /** A default file name for a fresh export. */
    fun defaultFilename(): String = "forgepath-backup-${Dates.todayIso()}.json"

    /** Keep file names safe and readable; always end in .json. */
    fun sanitizeFilename(raw: String): String {
        var name = raw.trim()
        if (name.isBlank()) name = defaultFilename()
        // Path separators and reserved characters become "-", so "a/b:c" turns into "a-b-c.json".
        name = name.replace(Regex("""[/\\?%*:|"<>]"""), "-")
        // The check ignores case, so "Backup.JSON" gets no second extension.
        if (!name.lowercase().endsWith(".json")) name += ".json"
        return name
    }

    /** Serialize state into the versioned envelope. */
    fun wrap(state: PersistedState): String {
        val root = JsonObject()
        root.addProperty("format", Brand.BACKUP_FORMAT)
        root.addProperty("version", Brand.BACKUP_VERSION)
        root.addProperty("app", Brand.APP_NAME)
        root.addProperty("appVersion", Brand.APP_VERSION)
        root.addProperty("exportedAt", Instant.now().toString())
        // State fields are added after the envelope, so a state field with an envelope key would
        // replace that value.
        gson.toJsonTree(state).asJsonObject.entrySet().forEach { (key, value) -> root.add(key, value) }
        return gson.toJson(root)
    }

    /**
     * Parse a backup (or any state-shaped JSON). Falls back to "none" when no gear is set and
     * drops unknown diet flags.
     */
    fun parse(json: String): PersistedState {
        // Gson returns null for empty input, which then yields a default state.
        val parsed = gson.fromJson(json, PersistedState::class.java) ?: PersistedState()
        val profile = parsed.profile()
        val sanitized = profile.copy(
            dietFlags = profile.diets().filter { it in diets },
            equipment = profile.gear.ifEmpty { listOf("none") },
        )
        return parsed.copy(
            profile = sanitized,
            diary = parsed.diary(),
            theme = parsed.theme(),
            shoppingHave = parsed.have(),
            backupFilename = parsed.backupName(),
        )
    }
}
