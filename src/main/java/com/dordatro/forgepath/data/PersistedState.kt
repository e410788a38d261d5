package com.dordatro.forgepath.data

/**
 * Persisted state blob: profile, diary, theme, shopping "have" list and the
 * last backup filename.
 *
 * Fields are nullable; the accessors below substitute defaults for `null`.
 *
 * @property profile the single-user profile ([Profile]).
 * @property diary per-day diary entries keyed by day.
 * @property theme app theme — `"dark"` or `"light"`, kept as a raw String.
 * @property shoppingHave shopping-list items the user already has; defaults to an empty list.
 * @property backupFilename the most recent backup's filename; empty means none yet.
 */
data class PersistedState(
    val profile: Profile? = Profile(),
    val diary: Map<String, DiaryEntry>? = emptyMap(),
    val theme: String? = "dark", // "dark" | "light"
    val shoppingHave: List<String>? = emptyList(),
    val backupFilename: String? = "",
) {
    /** Returns [profile] if non-null, else [Profile]'s own default. */
    fun profile(): Profile = profile ?: Profile()

    /** Returns [diary] if non-null, else an empty map. */
    fun diary(): Map<String, DiaryEntry> = diary ?: emptyMap()

    /**
     * Returns `"light"` only for the exact token `"light"`; anything else,
     * including `null`, is treated as `"dark"`.
     */
    fun theme(): String = if (theme == "light") "light" else "dark"

    /** Returns [shoppingHave] if non-null, else an empty list. */
    fun have(): List<String> = shoppingHave ?: emptyList()

    /** Returns [backupFilename] if non-null, else an empty string. */
    fun backupName(): String = backupFilename ?: ""
}
