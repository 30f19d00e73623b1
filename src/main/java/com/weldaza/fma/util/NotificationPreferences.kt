package com.weldaza.fma.util

import android.Manifest
import android.os.Build

/** The permissions the app's notifications need on this device. */
object NotificationPreferences {
    fun requiredPermissions(): List<String> =
        if (Build.VERSION.SDK_INT >= 33) listOf(Manifest.permission.POST_NOTIFICATIONS) else emptyList()
}
