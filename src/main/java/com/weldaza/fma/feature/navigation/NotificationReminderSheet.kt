package com.weldaza.fma.feature.navigation

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import com.google.android.material.bottomsheet.BottomSheetDialog
import android.view.View
import com.weldaza.fma.R

/**
 * Asks the user to allow notifications; "Allow" opens this app's notification settings.
 *
 * Interim: the app's own reminder sheet is Activity.showNotificationReminder() in
 * feature/location/util/BottomSheetUtils.kt, which does not build yet. Once it does,
 * BottomNavigationActivity calls that one and this file goes.
 */
fun showNotificationReminderBottomSheet(activity: Activity) {
    val dialog = BottomSheetDialog(activity)
    val content = activity.layoutInflater.inflate(R.layout.notification_reminder, null)
    content.requireViewById<View>(R.id.notification_reminder_allow).setOnClickListener {
        activity.startActivity(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName),
        )
        dialog.dismiss()
    }
    content.requireViewById<View>(R.id.notification_reminder_deny).setOnClickListener { dialog.dismiss() }
    dialog.setContentView(content)
    dialog.show()
}
