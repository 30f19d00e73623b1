package com.weldaza.fma.core.domain

/**
 * Whether and how the user can book a class, with the spots left where the site tells them.
 */
sealed class BookabilityState {
    object Unlimited : BookabilityState()
    data class Capacity(val waitlistId: Long, val waitlistPosition: Int, val spotsRemaining: Int) : BookabilityState()
    data class Reserved(val reservationId: Long, val isCheckedIn: Boolean, val spotsRemaining: Int) : BookabilityState()
    object WaitlistableWithPayment : BookabilityState()
    object Open : BookabilityState()
    data class BookableWithPayment(val spotsRemaining: Int) : BookabilityState()
    data class Limit(val spotsRemaining: Int) : BookabilityState()
    data class Full(val spotsRemaining: Int) : BookabilityState()
    data class BookedAtThisTime(val spotsRemaining: Int) : BookabilityState()
    data class OverlappingWaitlist(val spotsRemaining: Int) : BookabilityState()
    data class OutsideWindow(val spotsRemaining: Int) : BookabilityState()
    data class PrereqUnmet(val spotsRemaining: Int) : BookabilityState()
    object CrossRegionalWaitlistable : BookabilityState()
    data class CrossRegional(val spotsRemaining: Int) : BookabilityState()
    data class Closed(val spotsRemaining: Int) : BookabilityState()
    /** A class that needs paying for which the app cannot sell. */
    object PurchaseUnavailable : BookabilityState()
}

/** The spots left in a state that counts them; 0 for the others. */
fun spotsAvailableOf(state: BookabilityState): Int = when (state) {
    is BookabilityState.Capacity -> state.spotsRemaining
    is BookabilityState.Reserved -> state.spotsRemaining
    is BookabilityState.BookableWithPayment -> state.spotsRemaining
    is BookabilityState.Limit -> state.spotsRemaining
    is BookabilityState.Full -> state.spotsRemaining
    is BookabilityState.BookedAtThisTime -> state.spotsRemaining
    is BookabilityState.OverlappingWaitlist -> state.spotsRemaining
    is BookabilityState.OutsideWindow -> state.spotsRemaining
    is BookabilityState.PrereqUnmet -> state.spotsRemaining
    is BookabilityState.CrossRegional -> state.spotsRemaining
    is BookabilityState.Closed -> state.spotsRemaining
    else -> 0
}
