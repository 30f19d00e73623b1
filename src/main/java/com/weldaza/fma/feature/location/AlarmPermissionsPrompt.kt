package com.weldaza.fma.feature.location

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

/** Reminders need the alarms permission: a button to the app's settings, and not now. */
@Composable
fun AlarmPermissionsPrompt(onGoToSettingsClick: () -> Unit, onDenyClick: () -> Unit) {
    Column(modifier = Modifier.padding(24.dp)) {
        Text(text = stringResource(R.string.alarm_permissions_title), style = MaterialTheme.typography.h6)
        Text(text = stringResource(R.string.alarm_permissions_message), style = MaterialTheme.typography.body1)
        BrandButton(onClick = onGoToSettingsClick, modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
            Text(text = stringResource(R.string.permissions_go_to_settings))
        }
        TextButton(onClick = onDenyClick, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.notification_reminder_deny))
        }
    }
}
