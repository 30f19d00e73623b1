/*
 * Shows a fixed title and message with one button, and leaves closing to the caller through
 * onDismiss.
 */
package com.weldaza.fma.feature.location

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.buttons.BrandButton

/** Check-in was refused because the member is too far from the studio. */
@Composable
fun OutsideCheckInRadiusPrompt(onDismiss: () -> Unit) {
    Column(modifier = Modifier.padding(24.dp)) {
        Text(text = stringResource(R.string.check_in_outside_radius_title), style = MaterialTheme.typography.h6)
        Text(text = stringResource(R.string.check_in_outside_radius_message), style = MaterialTheme.typography.body1)
        // The button reuses the booking success screen's done label and only calls onDismiss; the
        // prompt keeps no visibility state of its own.
        BrandButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
            Text(text = stringResource(R.string.booking_success_done))
        }
    }
}
