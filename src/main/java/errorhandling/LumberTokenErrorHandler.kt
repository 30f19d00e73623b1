package errorhandling

import android.app.Activity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import logging.Logger

/**
 * Shows an error a screen could not handle itself: logged, and its message shown in a dialog over
 * the activity (none when the activity is gone or finishing).
 */
object LumberTokenErrorHandler {
    fun handleError(activity: Activity?, error: Throwable) {
        Logger.tag("LumberTokenErrorHandler").error(error, "Unhandled error")
        if (activity == null || activity.isFinishing) return
        MaterialAlertDialogBuilder(activity)
            .setMessage(error.message ?: error.toString())
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
