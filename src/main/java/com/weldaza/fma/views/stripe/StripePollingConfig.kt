package com.weldaza.fma.views.stripe

import kotlin.math.ceil

data class StripePollingConfig(
    val initialDelay: Double = 15.0, // initial wait before polling starts
    val retryDelay: Double = 10.0, // interval between polls
    val maxRetries: Int = 24, // total polling attempts
) {

    /** Total polling duration in minutes, rounded up */
    val totalDurationMinutes: Int
        get() = ceil((maxRetries * retryDelay).toLong() / 60.0).toInt()
}
