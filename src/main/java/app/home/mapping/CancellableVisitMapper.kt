/*
 * Maps a BookingState to the home screen's ReservationUiState. A Waitlisted state carries its
 * waitlist id and position across, and any state not listed becomes Unknown.
 */
package app.home.mapping

import com.weldaza.fma.core.domain.BookingState
import com.weldaza.fma.feature.home.presentation.ReservationUiState

fun BookingState.toUiState(): ReservationUiState = when (this) {
    is BookingState.Open -> ReservationUiState.Open
    is BookingState.Booked -> ReservationUiState.Booked
    is BookingState.Waitlisted -> ReservationUiState.Waitlisted(waitlistId, waitlistPosition)
    else -> ReservationUiState.Unknown
}
