package com.dordatro.forgepath.data

import android.content.Context
import com.dordatro.forgepath.Brand
import java.io.File

/** Persists the whole state as a versioned JSON file in app-private storage and runs JSON import/export. */
class AppRepository(private val context: Context) {
    private val file: File get() = File(context.filesDir, Brand.STORAGE_FILE)

    fun load(): PersistedState {
        if (!file.exists()) return PersistedState()
        // An unreadable or malformed file yields the default state instead of throwing; the bad
        // file is first moved aside, so the next save doesn't overwrite the history it holds.
        return runCatching { Backup.parse(file.readText()) }.getOrElse {
            file.renameTo(File(context.filesDir, "${Brand.STORAGE_FILE}.bad"))
            PersistedState()
        }
    }

    fun save(state: PersistedState) {
        file.writeText(Backup.wrap(state))
    }

    fun exportJson(state: PersistedState): String = Backup.wrap(state)

    /**
     * Unlike load, parse failures reach the caller here.
     */
    fun importJson(json: String): PersistedState = Backup.parse(json)

    /** Builds a demo profile with 21 days of diary history. */
    fun demoState(): PersistedState {
        val profile = Profile(
            "Alex Rivera", 34, "female",
            168.0, 72.0, "fat-loss",
            emptyList(), "beginner",
            listOf("none", "dumbbells", "bands"),
            4, "imperial", true, true,
            Dates.offsetIso(-21), emptyList(),
        )
        val diary = LinkedHashMap<String, DiaryEntry>()
        for (i in 21 downTo 1) {
            val date = Dates.offsetIso(-i)
            // Only odd days train, and not those with i % 7 of 0 or 6: i=19 trains, i=13 and i=21
            // rest.
            val trained = i % 7 != 0 && i % 7 != 6 && i % 2 == 1
            val session = when {
                !trained -> "Recovery walk"
                i % 4 == 1 -> "Lower body"
                i % 4 == 3 -> "Upper body"
                else -> "Conditioning"
            }
            // weightKg falls 0.07 per day, from 73.4 at i=21 to 72.0 at i=1.
            diary[date] = DiaryEntry(
                date = date,
                workoutTitle = session,
                workoutCompleted = trained,
                weightKg = 73.4 - (21 - i) * 0.07,
                sleepHours = 6.5 + (i % 3) * 0.4,
                energy = if (trained) 3 + i % 2 else 4,
                notes = if (trained) "Felt steady. Kept rest honest." else "Easy day. Hips a bit tight in the morning.",
            )
        }
        return PersistedState(profile = profile, diary = diary, theme = "dark", shoppingHave = emptyList(), backupFilename = "")
    }
}
