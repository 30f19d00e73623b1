/*
 * Defines two dialog fragments that each build an alert with one message and an OK button. Passing
 * null as the button listener means tapping OK only dismisses the dialog.
 */
package com.weldaza.fma.feature.profile.presentation

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.weldaza.fma.R

/** An error the screen cannot name: asks to try again. */
class GenericErrorDialogFragment : DialogFragment() {
    /**
     * requireContext throws if the fragment is not attached. The dialog is built from the message
     * resource each time this runs.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.generic_error_message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
}

/** The connection was lost. */
class NoConnectionDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.empty_screen_no_connection_message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
