package com.galrelor.domain

import java.util.Date

/** One schedule of an enrollment, with its dates and whether it can be booked. */
data class EnrollmentSchedule(
    val title: String,
    val startDate: Date?,
    val endDate: Date?,
    val allowsBooking: Boolean,
)
