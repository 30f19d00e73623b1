package com.weldaza.fma.util

import android.content.Context

object PrivacyPolicyUtils {
    private const val PREFERENCES = "privacy_policy"
    private const val ACCEPTED_KEY = "privacyPolicyAccepted"

    fun isPrivacyPolicyAccepted(context: Context): Boolean =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(ACCEPTED_KEY, false)

    fun setPrivacyPolicyAccepted(context: Context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putBoolean(ACCEPTED_KEY, true)
            .apply()
    }
}
