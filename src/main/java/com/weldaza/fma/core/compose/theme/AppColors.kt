package com.weldaza.fma.core.compose.theme

import androidx.compose.ui.graphics.Color

/** Main text on light surfaces. */
val textPrimary = Color(0xFF1F2937)

/** Secondary text: addresses, subtitles, hints. */
val textSecondary = Color(0xFF6B7280)

/** A location or item marked as favorite. */
val favorite = Color(0xFFE11D48)

/**
 * The app's colors for Compose screens.
 */
object AppColors {
    /** Links in running text. */
    fun textLinkColor(): Color = Color(0xFF1565C0)

    fun textPrimary(): Color = textPrimary

    fun textSecondary(): Color = textSecondary

    fun favorite(): Color = favorite

    /** Tint of toolbar and row icons. */
    fun iconTint(): Color = textPrimary

    /** Labels of disabled buttons. */
    fun disabled(): Color = Color(0xFF9CA3AF)

    /** Background of a selected row. */
    fun primaryLight(): Color = Color(0xFFE3F2FD)

    /** Avatar colors when there are no initials to show. */
    fun neutralBackground(): Color = Color(0xFFE5E7EB)

    fun neutralForeground(): Color = Color(0xFF4B5563)

    /** The veil over a screen while it loads. */
    fun loadingOverlay(): Color = Color(0x99FFFFFF)
}
