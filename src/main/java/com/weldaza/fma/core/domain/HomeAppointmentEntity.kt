package com.weldaza.fma.core.domain

/**
 * Represents the data needed to display at the top of the home screen about an upcoming
 * appointment.
 */
data class HomeAppointmentEntity(
    val appointmentInstanceId: Long,
    val name: String,
    val date: VisitTime,
    val durationInMinutes: Int,
    val location: HomeLocationEntity,
    val staff: StaffRole,
)
