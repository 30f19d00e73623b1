package com.weldaza.fma.feature.location.util

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The sheet content's dismiss: only starts the hide; removal follows once the state is Hidden.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class SheetDismissAction(
    private val scope: CoroutineScope,
    private val modalBottomSheetState: SheetState
) : () -> Unit {
    override fun invoke() {
        scope.launch { HideSheetAction(modalBottomSheetState)() }
    }
}
