package com.weldaza.fma.feature.location.util

import android.view.ViewGroup
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The dialog content's dismiss: closes the dialog and removes its view from the container.
 */
internal class AddDialogAction(
    private val scope: CoroutineScope,
    private val viewGroup: ViewGroup,
    private val composeView: ComposeView,
    private val isVisible: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            isVisible.value = false
            viewGroup.removeView(composeView)
        }
    }
}
