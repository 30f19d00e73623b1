package com.galrelor.connect.api.model

import kotlinx.serialization.Serializable

/**
 * One schedule of an enrollment as the connect service sends it; its dates are ISO date-times.
 */
@Serializable
data class Schedule(
    val title: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val allowsBooking: Boolean = false,
)
