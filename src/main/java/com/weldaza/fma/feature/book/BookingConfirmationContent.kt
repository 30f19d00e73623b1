/*
 * Shows the booking confirmation sheet inside the app theme and sends its callbacks back to the
 * hosting class-detail fragment. The instance is called as a composable function and keeps no
 * state beyond the given success state and fragment.
 */
package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable
import app.analytics.AnalyticsConfig
import app.analytics.ScreenAnalytics
import com.weldaza.fma.core.compose.theme.AppTheme

class BookingConfirmationContent(
    private val confirmationDialogState: BookingSuccessState,
    private val fragment: ClassDetailFragment
) {
    @Composable
    operator fun invoke() {
        AppTheme {
            // Add to calendar logs a dialog action before the view-model request. Dismissing
            // closes the alert, then refreshes.
            BookingSuccessSimpleSheet(
                state = confirmationDialogState,
                onAddToCalendarClick = {
                    ScreenAnalytics.logAction(
                        AnalyticsConfig.ScreenIds.instance.classDetails,
                        AnalyticsConfig.Screens.instance.dialog
                    )
                    fragment.getClassDetailViewModelOf().requestAddToCalendar()
                },
                onDismiss = {
                    fragment.dismissBookingAlert()
                    fragment.refreshAfterBooking()
                }
            )
        }
    }
}
