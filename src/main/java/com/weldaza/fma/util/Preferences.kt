package com.weldaza.fma.util

import android.content.SharedPreferences

/**
 * One value to store under [key]: an Int, Long, Float, Boolean or String.
 */
data class PreferenceEntry(val key: String, val value: Any)

/**
 * Stores [PreferenceEntry]s in the app's preferences.
 */
class PreferenceWriter(private val preferences: SharedPreferences) {
    fun write(entry: PreferenceEntry) {
        val editor = preferences.edit()
        when (val value = entry.value) {
            is Int -> editor.putInt(entry.key, value)
            is Long -> editor.putLong(entry.key, value)
            is Float -> editor.putFloat(entry.key, value)
            is Boolean -> editor.putBoolean(entry.key, value)
            else -> editor.putString(entry.key, value.toString())
        }
        editor.apply()
    }
}

/**
 * Reads a number stored in the app's preferences; 0 when none is.
 */
class SettingsReader(private val preferences: SharedPreferences) {
    operator fun invoke(key: String): Int = preferences.getInt(key, 0)
}
