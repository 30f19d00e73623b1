/*
 * Stores a count, a token and two on/off flags in SharedPreferences, each under a key read from
 * string resources through the context. Writes use apply(), so the in-memory preferences change at
 * once and reach disk in the background.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * Backs [SettingsStore] using [SharedPreferences]
 *
 * @param context: Context used for resource access
 * @param preferences: SharedPreferences used for data access
 */
class AppSettingsStore(private val context: Context, private val preferences: SharedPreferences): SettingsStore {
    /**
     * The count is kept as a String, and getStoredCount parses it back, so non-numeric text
     * written here later reads as 0.
     */
    override fun setStoredCount(value: String) {
        preferences.edit().putString(context.getString(R.string.stored_count_key), value).apply()
    }

    override fun setStoredToken(value: String) =
        preferences.edit().putString(context.getString(R.string.token_key), value).apply()

    override fun getStoredCount(): Int {
        // A missing key gives the default "0", which parses to 0; text such as "abc" or "12.5"
        // throws NumberFormatException, which is caught and also gives 0.
        return try {
            preferences
                .getString(context.getString(R.string.stored_count_key), "0")?.toInt()
                ?: 0
        } catch (e: java.lang.NumberFormatException) {
            0
        }
    }

    /**
     * The feature flag reads as true until something stores false.
     */
    override fun isFeatureEnabled(): Boolean {
        return preferences.getBoolean(context.getString(R.string.feature_enabled_key), true)
    }

    override fun setNotificationsEnabled(isEnabled: Boolean) {
        preferences.edit()
            .putBoolean(context.getString(R.string.notifications_key), isEnabled)
            .apply()
    }

    override fun setFeatureEnabled(isEnabled: Boolean) {
        return preferences.edit().putBoolean(context.getString(R.string.feature_enabled_key), isEnabled).apply()
    }

    /**
     * An unset token reads as an empty string, never null.
     */
    override fun getStoredToken(): String {
        return preferences
            .getString(context.getString((R.string.token_key)), "")
            ?: ""
    }

    /**
     * Like the feature flag, notifications read as enabled until set otherwise.
     */
    override fun isNotificationsEnabled(): Boolean {
        return preferences.getBoolean(context.getString(R.string.notifications_key), true)
    }
}
