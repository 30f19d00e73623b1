package com.weldaza.fma.core.data.remote.model

/**
 * An appointment of the home screen's appointment module as the home service sends it: date is an
 * ISO date, startTime a time of day in the location's zone.
 */
data class AppointmentInstanceModuleData(
    val appointmentInstanceId: Long? = null,
    val name: String? = null,
    val date: String? = null,
    val startTime: String? = null,
    val durationInMinutes: Int? = null,
    val location: Location? = null,
    val staff: Staff? = null,
)
