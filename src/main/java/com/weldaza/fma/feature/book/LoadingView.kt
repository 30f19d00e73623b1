package com.weldaza.fma.feature.book

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.weldaza.fma.core.compose.theme.AppColors

/**
 * Full-screen overlay that consumes clicks, optionally showing a centered progress indicator.
 *
 * @param modifier Modifier to be applied to the layout.
 * @param showIndicator Whether to show the progress indicator.
 */
@Composable
fun LoadingView(
    modifier: Modifier = Modifier,
    showIndicator: Boolean = true
) {
    Surface(
        modifier = modifier
            .fillMaxSize()
            .clickable(onClick = {}),
        color = AppColors.loadingOverlay()
    ) {
        // Even without the indicator, the overlay still covers and blocks the screen.
        if (showIndicator) {
            Box(contentAlignment = Alignment.TopStart) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colors.secondary
                )
            }
        }
    }
}
