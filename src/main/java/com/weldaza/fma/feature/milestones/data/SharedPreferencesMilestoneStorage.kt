package com.weldaza.fma.feature.milestones.data

import android.content.Context

/**
 * The last milestone shown to the member, kept in the app's shared preferences.
 */
class SharedPreferencesMilestoneStorage(context: Context) {
    private val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun lastShownMilestone(): Int? = preferences.getInt(KEY, -1).takeIf { it >= 0 }

    fun saveShownMilestone(milestone: Int) {
        preferences.edit().putInt(KEY, milestone).apply()
    }

    private companion object {
        const val NAME = "milestones"
        const val KEY = "last_shown_milestone"
    }
}
