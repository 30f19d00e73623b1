/*
 * Renders the notification prompt for two cases that share one layout: a fixed message, an allow
 * button and a not-now button. The state only decides which two callbacks those buttons run.
 */
package com.weldaza.fma.feature.notifications.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.buttons.BrandButton

/** The ask to turn notifications on: as a reminder, or the first time the app asks. */
sealed class NotificationViewState {
    /**
     * The class is sealed, so the when in NotificationView must map any new subclass before the
     * code compiles.
     */
    class Reminder(val onAllow: () -> Unit, val onDeny: () -> Unit) : NotificationViewState()
    class FirstTime(val onAction: () -> Unit, val onDismiss: () -> Unit) : NotificationViewState()
}

/** The message, an allow button and a not-now button. */
@Composable
fun NotificationView(state: NotificationViewState) {
    // Both states reduce to one pair of callbacks. A first-time prompt's action counts as allow
    // and its dismiss as deny, so the two cases differ only in which callbacks run, not in the
    // text shown.
    val (onAllow, onDeny) = when (state) {
        is NotificationViewState.Reminder -> state.onAllow to state.onDeny
        is NotificationViewState.FirstTime -> state.onAction to state.onDismiss
    }
    Column(modifier = Modifier.padding(24.dp)) {
        Text(text = stringResource(R.string.notification_reminder_message), style = MaterialTheme.typography.body1)
        // Allow is the branded, prominent button, while deny is a plain text button.
        BrandButton(onClick = onAllow, modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
            Text(text = stringResource(R.string.notification_reminder_allow))
        }
        TextButton(onClick = onDeny, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.notification_reminder_deny))
        }
    }
}
