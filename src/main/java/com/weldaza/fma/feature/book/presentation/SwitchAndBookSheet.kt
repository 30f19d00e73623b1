/*
 * Shows a Compose bottom sheet from a Fragment, with a message, a confirm button and a cancel
 * button.
 */
package com.weldaza.fma.feature.book.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import com.weldaza.fma.R
import com.weldaza.fma.feature.location.util.showAsBottomSheet

/** Offers to switch the client's booking at this time to this class. */
fun Fragment.showSwitchAndBookBottomSheet(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    showAsBottomSheet(
        onBottomSheetDismiss = onDismiss,
        content = { dismiss ->
            Column(modifier = Modifier.padding(16.dp)) {
                Text(stringResource(R.string.switch_and_book_message))
                // Confirm runs onConfirm before closing the sheet, so the caller's action starts
                // even as the sheet goes away.
                TextButton(onClick = {
                    onConfirm()
                    dismiss()
                }) { Text(stringResource(R.string.switch_and_book_confirm)) }
                // Cancel only closes the sheet; onConfirm is never called on this path.
                TextButton(onClick = dismiss) { Text(stringResource(R.string.class_detail_dialog_cancel)) }
            }
        },
    )
}
