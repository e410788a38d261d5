/*
 * Keeps the whole persisted app state in one StateFlow, loaded from the repository when the view
 * model is built. Every mutator first updates the flow and then calls persist, so the stored copy
 * follows the latest value. The catalog and plan engine are exposed for the UI, and the engine
 * derives today's plan from the stored profile.
 */
package com.dordatro.forgepath

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.dordatro.forgepath.data.AppRepository
import com.dordatro.forgepath.data.CatalogStore
import com.dordatro.forgepath.data.Dates
import com.dordatro.forgepath.data.DayPlan
import com.dordatro.forgepath.data.DiaryEntry
import com.dordatro.forgepath.data.PersistedState
import com.dordatro.forgepath.data.PlanEngine
import com.dordatro.forgepath.data.Profile
import com.dordatro.forgepath.data.emptyDiary
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * Central UI state. Owns the persisted snapshot (AppRepository) and saves it after every change.
 * AndroidViewModel is used because CatalogStore and AppRepository both need a Context.
 */
class ForgePathViewModel(app: Application) : AndroidViewModel(app) {
    val catalog = CatalogStore(app)
    val engine = PlanEngine(catalog)
    private val repo = AppRepository(app)

    /**
     * The repository load runs synchronously during construction, so the first emitted value is
     * whatever was on disk.
     */
    private val _state = MutableStateFlow(repo.load())
    val state: StateFlow<PersistedState> = _state

    fun persist() {
        repo.save(_state.value)
    }

    fun exportJson(): String = repo.exportJson(_state.value)

    // ── Atomic state updates ──────────────────────────────────────────────

    fun setProfile(profile: Profile) {
        _state.update { it.copy(profile = profile) }
        persist()
    }

    fun upsertDiary(entry: DiaryEntry) {
        // Adding a date-to-entry pair replaces any existing entry for that date, so the diary
        // holds at most one entry per day.
        _state.update { s ->
            val diary = s.diary() + (entry.date() to entry)
            s.copy(diary = diary)
        }
        persist()
    }

    fun patchDiary(date: String, patch: (DiaryEntry) -> DiaryEntry) {
        // A day with no entry yet starts from an empty one, so the patch always receives a value
        // to modify.
        val prev = _state.value.diary()[date] ?: emptyDiary(date)
        upsertDiary(patch(prev))
    }

    fun setTheme(theme: String) {
        // Any value other than "light" is stored as "dark"; for example, "system" becomes "dark".
        _state.update { it.copy(theme = if (theme == "light") "light" else "dark") }
        persist()
    }

    fun toggleShoppingHave(key: String) {
        val have = _state.value.have()
        // Removes the key if present and adds it if absent, so toggling twice restores the
        // original set.
        _state.update { it.copy(shoppingHave = if (key in have) have - key else have + key) }
        persist()
    }

    fun setBackupFilename(name: String) {
        _state.update { it.copy(backupFilename = name) }
        persist()
    }

    /**
     * Swaps the entire state in one assignment rather than copying individual fields.
     */
    fun replaceAll(next: PersistedState) { _state.value = next; persist() }

    fun importJson(json: String) = replaceAll(repo.importJson(json))

    /**
     * Saves the default state immediately, so stored data is overwritten as well.
     */
    fun resetAll() { _state.value = PersistedState(); persist() }

    /** Replaces the current state with the repository's demo state. */
    fun loadDemo() { replaceAll(repo.demoState()) }

    /** Onboarding handoff: empty gear falls back to "none", the profile is marked onboarded,
     * and a blank start date becomes today. */
    fun finishOnboarding(profile: Profile) {
        setProfile(profile.copy(
            equipment = profile.gear.ifEmpty { listOf("none") },
            onboardingComplete = true,
            startDate = profile.started().ifBlank { Dates.todayIso() },
        ))
    }

    /**
     * Recomputed on every call from the current profile and today's date; nothing is cached.
     */
    fun todayPlan(): DayPlan = engine.getDayPlan(_state.value.profile(), Dates.todayIso())

    fun diaryToday(): DiaryEntry {
        val date = Dates.todayIso()
        return _state.value.diary()[date] ?: emptyDiary(date)
    }
}
