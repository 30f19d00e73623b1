/*
 * Wraps a composable that takes a callback; rendering it passes that composable a fresh
 * AddDialogAction built from the stored scope, view group, compose view and visibility state.
 */
package com.weldaza.fma.feature.location.util

import android.view.ViewGroup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView

import kotlinx.coroutines.CoroutineScope

internal class AddDialogToViewContent(
    private val content: @Composable (() -> Unit) -> Unit,
    private val scope: CoroutineScope,
    private val viewGroup: ViewGroup,
    private val composeView: ComposeView,
    private val isVisible: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Built anew on every recomposition, since it is not remembered.
        val addDialogToView = AddDialogAction(scope, viewGroup, composeView, isVisible)
        content(addDialogToView)
    }
}
