package com.weldaza.fma.feature.home.presentation

/**
 * The booking state of an upcoming visit as the home screen shows it.
 */
sealed class ReservationUiState {
    object Idle : ReservationUiState()
    object Open : ReservationUiState()
    object Booked : ReservationUiState()
    data class Waitlisted(val waitlistId: Long, val waitlistPosition: Int) : ReservationUiState()
    object Unknown : ReservationUiState()
}
