package com.weldaza.fma.feature.book.presentation

/** The booking sheets' and actions' state on the class detail screen, and what they request. */
sealed class BookingUiState {
    object Idle : BookingUiState()
    object Empty : BookingUiState()
    object Dismissed : BookingUiState()
    object Cancelled : BookingUiState()
    object CheckoutIdle : BookingUiState()
    object CheckoutCleared : BookingUiState()
    data class Error(val message: String? = null) : BookingUiState()
    data class CheckInFailed(val error: Throwable) : BookingUiState()
    object OptionsRequested : BookingUiState()
    object PassPricingRequested : BookingUiState()
    data class ProductSelected(val selectedId: String) : BookingUiState()
    object Submit : BookingUiState()
}
