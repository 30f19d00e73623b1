/*
 * Holds composable lambdas that draw the class booking sheet from a preview view state inside a
 * surface-coloured box, plus a label that shows the waitlist string. Each sheet lambda uses the
 * same wrapper and differs only in the state or preview it passes.
 */
package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

internal object ClassBookingBottomSheetComposables {
    /**
     * The RowScope receiver lets it fill a button's content slot. Its colour comes from the
     * theme's primary colour.
     */
    val outlinedButtonLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(id = com.weldaza.fma.R.string.waitlist),
            style = MaterialTheme.typography.body1.copy(color = MaterialTheme.colors.primary),
            fontWeight = FontWeight.SemiBold,
        )
    }

    val bookingSheetContent: @Composable (() -> Unit) = {
        Box(modifier = Modifier.background(MaterialTheme.colors.surface)) {
            ClassBookingBottomSheet(
                viewState = previewViewState()
            )
        }
    }

    /**
     * Same as bookingSheetContent, except copy sets showPaymentWarning to true and keeps the other
     * preview fields.
     */
    val bookingSheetWithWarningContent: @Composable (() -> Unit) = {
        Box(modifier = Modifier.background(MaterialTheme.colors.surface)) {
            ClassBookingBottomSheet(
                viewState = previewViewState()
                    .copy(showPaymentWarning = true)
            )
        }
    }

    val bookingSheetsPreviewContent: @Composable (() -> Unit) = {
        Box(modifier = Modifier.background(MaterialTheme.colors.surface)) {
            ClassBookingBottomSheetsPreview()
        }
    }
}
