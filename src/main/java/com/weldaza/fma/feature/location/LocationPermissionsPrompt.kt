package com.weldaza.fma.feature.location

import androidx.annotation.StringRes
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

/** Check-in needs the precise location: a button to the app's settings, and not now. */
@Composable
fun LocationPermissionsPrompt(onGoToSettingsClick: () -> Unit, onDismiss: () -> Unit) =
    PermissionsPrompt(R.string.location_permissions_title, R.string.location_permissions_message, onGoToSettingsClick, onDismiss)

/** A permission the app needs, by its [title] and [message]: a button to the app's settings, and not now. */
@Composable
internal fun PermissionsPrompt(@StringRes title: Int, @StringRes message: Int, onGoToSettingsClick: () -> Unit, onDenyClick: () -> Unit) {
    Column(modifier = Modifier.padding(24.dp)) {
        Text(text = stringResource(title), style = MaterialTheme.typography.h6)
        Text(text = stringResource(message), style = MaterialTheme.typography.body1)
        BrandButton(onClick = onGoToSettingsClick, modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
            Text(text = stringResource(R.string.permissions_go_to_settings))
        }
        TextButton(onClick = onDenyClick, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.notification_reminder_deny))
        }
    }
}
