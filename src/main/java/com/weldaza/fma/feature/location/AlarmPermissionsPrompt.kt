package com.weldaza.fma.feature.location

import androidx.compose.runtime.Composable
import com.weldaza.fma.R

/** Reminders need the alarms permission: a button to the app's settings, and not now. */
@Composable
fun AlarmPermissionsPrompt(onGoToSettingsClick: () -> Unit, onDenyClick: () -> Unit) =
    PermissionsPrompt(R.string.alarm_permissions_title, R.string.alarm_permissions_message, onGoToSettingsClick, onDenyClick)
