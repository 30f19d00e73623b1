/*
 * Stores the selected gym id in SharedPreferences and mirrors it in a state flow, so observers
 * receive each id that is saved.
 */
package H0

import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The selected gym id, kept in SharedPreferences; -1 when none is selected.
 */
class GymIdStorage(private val preferences: SharedPreferences) {
    /**
     * Seeded from preferences at construction, so observers start with the stored id, or -1.
     */
    private val current = MutableStateFlow(read())

    fun save(gymId: Long) {
        preferences.edit().putLong(KEY, gymId).apply()
        current.value = gymId
    }

    fun read(): Long = preferences.getLong(KEY, -1L)

    fun observe(): Flow<Long> = current.asStateFlow()

    companion object {
        private const val KEY = "selected_gym_id"
    }
}
