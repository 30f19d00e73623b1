/*
 * Draws the post-booking action buttons inside the app theme. It takes the visibility and busy
 * flags from the given state and the guest-booking eligibility from the fragment's view model.
 * Each button first logs class-details analytics, then hands off to the fragment or its view
 * model.
 */
package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable
import app.analytics.AnalyticsConfig
import app.analytics.ScreenAnalytics
import com.weldaza.fma.core.compose.theme.AppTheme

class BookingSuccessContent(
    private val state: BookingSuccessState,
    private val fragment: ClassDetailFragment
) {
    @Composable
    operator fun invoke() {
        AppTheme {
            // Close logs a click and then navigates back. View bookings logs an action and then
            // emits a navigation event.
            BookingSuccessActions(
                isSuccessVisible = state.isSuccessVisible,
                onClose = {
                    ScreenAnalytics.logClick(
                        AnalyticsConfig.ScreenIds.instance.getClassDetails(),
                        AnalyticsConfig.Screens.instance.getClassDetails()
                    )
                    fragment.navigateBack()
                },
                onViewBookings = {
                    ScreenAnalytics.logAction(
                        AnalyticsConfig.ScreenIds.instance.getClassDetails(),
                        AnalyticsConfig.Screens.instance.getClassDetails()
                    )
                    fragment.getClassDetailViewModelOf().navigationEvents().emit()
                },
                canBookAGuest = fragment.getClassDetailViewModelOf().canBookAGuest(),
                isBusy = state.isBusy,
                onBookAGuest = fragment::onBookAGuestClicked
            )
        }
    }
}
