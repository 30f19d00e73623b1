package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable
import app.analytics.AnalyticsConfig
import app.analytics.ScreenAnalytics
import com.weldaza.fma.core.compose.theme.AppTheme

class BookingConfirmationContent(
    private val confirmationDialogState: ConfirmationDialogState,
    private val fragment: ClassDetailFragment
) {
    @Composable
    operator fun invoke() {
        AppTheme {
            // The primary action logs against the dialog screen, not the class-details screen.
            BookingSuccessDialog(
                confirmationDialogState = confirmationDialogState,
                onPrimaryAction = {
                    ScreenAnalytics.logAction(
                        AnalyticsConfig.ScreenIds.instance.getClassDetails(),
                        AnalyticsConfig.Screens.instance.getDialog()
                    )
                    fragment.getClassDetailViewModelOf().navigationEvents().emit()
                },
                onDismissed = {
                    fragment.getDialogStateOf().setDialogVisible(true)
                    fragment.refreshAfterBooking()
                }
            )
        }
    }
}
