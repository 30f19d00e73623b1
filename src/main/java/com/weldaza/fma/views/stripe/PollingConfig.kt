package com.weldaza.fma.views.stripe

/**
 * Configuration for Stripe payment polling behavior
 */
data class PollingConfig(
    val initialDelay: Long = 15000L,
    val pollingInterval: Long = 10000L,
    val maxAttempts: Int = 24,
)
