package com.galrelor.domain.apiModels

/** An appointment as the appointments service sends it: ids and its time range. */
data class RestAppointment(
    val id: Long,
    val programId: Long? = null,
    val appointmentTypeId: Long? = null,
    val timeRange: TimeRange? = null,
    val staffId: Long? = null,
    val locationId: Long? = null,
    val clientId: String? = null,
)

/** An appointment's start and end time. */
data class TimeRange(val startTime: String? = null, val endTime: String? = null)
