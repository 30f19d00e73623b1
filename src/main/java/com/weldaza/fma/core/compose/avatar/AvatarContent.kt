package com.weldaza.fma.core.compose.avatar

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** What an avatar shows: initials in a coloured circle of [boxDimens]. */
data class AvatarContent(
    val initials: String?,
    val profileImageUrl: String?,
    val boxDimens: Dp,
    val boxColor: Color,
    val textColor: Color
)
