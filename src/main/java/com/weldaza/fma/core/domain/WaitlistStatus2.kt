package com.weldaza.fma.core.domain

sealed class WaitlistStatus2 {
    object Unavailable: WaitlistStatus2() // can't sign up
    object Open: WaitlistStatus2() // can sign up to be on the waitlist
    object Booked: WaitlistStatus2() // you are booked
    /**
     * Only this state carries data: the waitlist entry ID and position.
     */
    data class Waitlisted(
        val waitlistId: Long,
        val waitlistPosition: Int,
    ) : WaitlistStatus2() // you are already on the waitlist
}
