package com.weldaza.fma.util

import android.content.Context
import androidx.core.app.NotificationManagerCompat

object NotificationUtils {
    private const val PREFERENCES = "notifications"
    private const val REMINDER_DISPLAYED_KEY = "notificationReminderDisplayed"

    fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun hasReminderBeenDisplayed(context: Context): Boolean =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .getBoolean(REMINDER_DISPLAYED_KEY, false)
}
