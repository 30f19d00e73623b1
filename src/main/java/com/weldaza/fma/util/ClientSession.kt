package com.weldaza.fma.util

import android.content.SharedPreferences

/**
 * Reads a text value kept in the app's preferences (the ones [PreferenceWriter] stores); empty
 * when none is.
 */
class ClientSession(private val preferences: SharedPreferences) {
    operator fun invoke(key: String): String = preferences.getString(key, null).orEmpty()
}
