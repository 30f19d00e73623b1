/*
 * Suspending dismiss action that asks the given modal sheet state to hide, so it has to run inside
 * a coroutine.
 */
package com.weldaza.fma.feature.location.util

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
internal class HideSheetDismissAction(private val modalBottomSheetState: SheetState) {
    suspend operator fun invoke() {
        modalBottomSheetState.hide()
    }
}
