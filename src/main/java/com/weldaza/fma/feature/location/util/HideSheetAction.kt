/*
 * Suspending action that hides the given modal bottom sheet; call it from a coroutine, and it
 * returns when hide returns.
 */
package com.weldaza.fma.feature.location.util

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
internal class HideSheetAction(private val modalBottomSheetState: SheetState) {
    suspend operator fun invoke() {
        modalBottomSheetState.hide()
    }
}
