/*
 * Suspending action that hides the given modal bottom sheet state; it must be called from a
 * coroutine, and it finishes when hide finishes.
 */
package com.weldaza.fma.feature.location.util

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
internal class HideSheetOnNavigateAction(private val modalBottomSheetState: SheetState) {
    suspend operator fun invoke() {
        modalBottomSheetState.hide()
    }
}
