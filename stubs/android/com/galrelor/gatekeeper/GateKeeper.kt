/*
 * Stand-in for the company's permissions library, which is not available here: checks and asks
 * for Android runtime permissions for a fragment, with only the members the app calls.
 */
package com.galrelor.gatekeeper

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object GateKeeper {

    fun hasPermission(fragment: Fragment, permission: String): Boolean =
        ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    /** Asks for the permission (the pair's first) unless granted; the second is the rationale shown with it. */
    @Suppress("DEPRECATION")
    fun requestPermission(fragment: Fragment, permission: Pair<String, String>) {
        if (!hasPermission(fragment, permission.first)) {
            fragment.requestPermissions(arrayOf(permission.first), REQUEST_CODE)
        }
    }

    /** Tells [onResult] which of the permissions are granted now. */
    fun observeMultiplePermissions(fragment: Fragment, permissions: List<String>, onResult: (Map<String, Boolean>) -> Unit) {
        onResult(permissions.associateWith { hasPermission(fragment, it) })
    }

    private const val REQUEST_CODE = 7301
}
