package app.prefs

/**
 * The app's small settings: the stored count, the stored token and two switches.
 * [AppSettingsStore] backs it with SharedPreferences.
 */
interface SettingsStore {
    fun setStoredCount(value: String)
    fun setStoredToken(value: String)
    fun getStoredCount(): Int
    fun isFeatureEnabled(): Boolean
    fun setNotificationsEnabled(isEnabled: Boolean)
    fun setFeatureEnabled(isEnabled: Boolean)
    fun getStoredToken(): String
    fun isNotificationsEnabled(): Boolean
}
