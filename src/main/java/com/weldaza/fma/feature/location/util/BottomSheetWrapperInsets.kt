/*
 * Supplies insets of zero on all four sides, so applying them adds no window padding.
 */
package com.weldaza.fma.feature.location.util

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable

internal object BottomSheetWrapperInsets {
    @Composable
    operator fun invoke(): WindowInsets {
        return WindowInsets(0, 0, 0, 0)
    }
}
