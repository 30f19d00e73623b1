package com.weldaza.fma.core.compose.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val appColors = lightColors(
    primary = Color(0xFF1565C0),
    primaryVariant = Color(0xFF0D47A1),
    secondary = Color(0xFF00897B),
    onSurface = textPrimary
)

/** The app's Material theme for Compose screens. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(colors = appColors, content = content)
}

/** The theme of the screens that call it by this name: [AppTheme]. */
@Composable
fun BmaTheme(content: @Composable () -> Unit) = AppTheme(content)
