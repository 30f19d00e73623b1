package com.weldaza.fma.feature.location.util

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

/**
 * Keeps the measured sheet height, in pixels, for the full-screen check.
 */
internal class BottomSheetHeightListener(private val sheetHeightPx: MutableState<Float>) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        sheetHeightPx.value = size.height.toFloat()
    }
}
