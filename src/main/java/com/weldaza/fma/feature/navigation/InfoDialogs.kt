package com.weldaza.fma.feature.navigation

import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.weldaza.fma.feature.profile.CallToCompleteProfileFragment

/**
 * An info dialog with an action: the action's choice (3) goes back as the fragment result under
 * requestKey, "book.info.dialog.result.action", to the screen the navigation shows.
 */
fun NavController.showInfoDialog(title: String, message: String, action: String, dismiss: String, requestKey: String) {
    val activity = context as? FragmentActivity ?: return
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(action) { _, _ ->
            val host = activity.supportFragmentManager.primaryNavigationFragment
            (host?.childFragmentManager ?: activity.supportFragmentManager)
                .setFragmentResult(requestKey, bundleOf("book.info.dialog.result.action" to 3))
        }
        .setNegativeButton(dismiss, null)
        .show()
}

/** Names the profile fields the studio still needs before the action. */
fun NavController.showCallToCompleteProfile(
    requiredFields: List<String>,
    profile: SubscriberClientProfile?,
    action: CallToCompleteProfileFragment.Action,
) {
    AlertDialog.Builder(context)
        .setMessage(requiredFields.joinToString("\n"))
        .setPositiveButton(android.R.string.ok, null)
        .show()
}
