package com.galrelor.domain.apiModels

import com.weldaza.fma.core.data.remote.model.AppointmentStatus
import com.galrelor.domain.ProgramType
import com.galrelor.domain.Staff

/** One appointment visit as the appointments service answers it. */
data class GetAppointmentResponse(
    val appointmentTypeId: Long? = null,
    val appointmentTypeDescription: String? = null,
    val name: String? = null,
    val staff: Staff? = null,
    val statuses: List<AppointmentStatus>? = null,
    val visitDataId: Long? = null,
    val notes: String? = null,
    val siteVisitId: Long? = null,
    val userId: Long? = null,
    val siteName: String? = null,
    val locationName: String? = null,
    val siteLocationId: Long? = null,
    val siteId: Long? = null,
    val date: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val programType: ProgramType? = null,
)
