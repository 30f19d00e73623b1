package bookingflow

/**
 * Where a class booking stands: waiting on the cart, to be tried again, or being completed
 * (the booking sheets close).
 */
sealed class BookingFlowState {
    object Pending : BookingFlowState()
    object Retry : BookingFlowState()
    object Processing : BookingFlowState()
}
