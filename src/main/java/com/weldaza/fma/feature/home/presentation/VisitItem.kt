package com.weldaza.fma.feature.home.presentation

import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.VisitTime

/**
 * An upcoming visit on the home screen (the next visit module).
 */
data class VisitItem(
    val id: Long,
    val visitType: VisitType,
    val instanceId: Long,
    val contentFormat: ContentFormat,
    val description: String,
    val locationId: Long,
    val locationName: String,
    val visitDateTimeLocation: VisitTime,
    val locationSiteId: Long,
    val instructorEmail: String?,
    val nextAppointmentState: ReservationUiState,
    val cancellationState: VisitCancellationState,
    val spotState: PickASpotState,
    val guestState: GuestState,
)
