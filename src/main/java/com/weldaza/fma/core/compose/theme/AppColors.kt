package com.weldaza.fma.core.compose.theme

import androidx.compose.ui.graphics.Color

/**
 * The app's colors for Compose screens.
 */
object AppColors {
    /** Links in running text. */
    fun textLinkColor(): Color = Color(0xFF1565C0)
}
