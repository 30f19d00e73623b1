package com.weldaza.fma.core.domain

/**
 * Represents all possible booking states for a class.
 */
sealed class BookingState {
    /**
     * Open, Booked and Full carry no data, so each is a single shared instance; only Waitlisted
     * holds values.
     */
    object Open : BookingState()

    object Booked : BookingState()

    object Full : BookingState()

    /**
     * User is on the waitlist for this class.
     *
     * @property waitlistId The ID of the waitlist entry
     * @property waitlistPosition User's position in the waitlist
     */
    data class Waitlisted(
        val waitlistId: Long,
        val waitlistPosition: Int
    ) : BookingState()
}
