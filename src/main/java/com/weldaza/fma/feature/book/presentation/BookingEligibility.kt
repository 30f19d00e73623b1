package com.weldaza.fma.feature.book.presentation

import clientprofile.AllowCreateSubscriberClientProfileResult

/** Whether the client can book now: a complete profile and billing info on file. */
data class BookingEligibility(
    val isProfileComplete: Boolean,
    val hasBillingInfo: Boolean,
    val profileResult: AllowCreateSubscriberClientProfileResult,
)
