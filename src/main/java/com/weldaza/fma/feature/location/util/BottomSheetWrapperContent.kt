/*
 * Lays out a bottom sheet's content in a full-width box that reports its measured size into a
 * shared height state and pads for system bars. The content composable gets a SheetDismissAction
 * built from the given scope and sheet state, so it can close the sheet from inside. Because the
 * operator is an extension on ColumnScope, it can only be invoked from within a Column-like scope.
 */
package com.weldaza.fma.feature.location.util

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged

import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterial3Api::class)
internal class BottomSheetWrapperContent(
    private val sheetHeightPx: MutableState<Float>,
    private val isFullScreen: Boolean,
    private val content: @Composable (() -> Unit) -> Unit,
    private val scope: CoroutineScope,
    private val modalBottomSheetState: SheetState
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The height listener is remembered per state object, so recompositions reuse one instance
        // unless a different height state is passed in.
        val modifier = Modifier
            .fillMaxWidth()
            .onSizeChanged(remember(sheetHeightPx) { BottomSheetHeightListener(sheetHeightPx) })

        // Full screen pads for all system bars; otherwise only for the bottom one.
        val paddingModifier = if (isFullScreen) {
            Modifier.padding(WindowInsets.systemBars.asPaddingValues())
        } else {
            Modifier.padding(bottom = WindowInsets.systemBars.asPaddingValues().calculateBottomPadding())
        }

        val dismissAction = SheetDismissAction(scope, modalBottomSheetState)
        Box(
            modifier = modifier.then(paddingModifier),
            contentAlignment = Alignment.TopStart
        ) {
            // The content is aligned top-start in the padded box, and its only argument is the
            // dismiss action.
            content(dismissAction)
        }
    }
}
