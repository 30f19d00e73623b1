package com.weldaza.fma.feature.profile.presentation

import app.ui.messages.ActionButtonState
import com.weldaza.fma.feature.home.presentation.GuestState
import metrics.VisitMetrics

/**
 * A previous visit's row: display strings, its spot or guests, its review state and button, and
 * its metrics (with what the metrics screen shows).
 */
data class PreviousVisitView(
    val visitId: Long,
    val title: String,
    val subtitle: String,
    val timeZone: String,
    val timeZoneName: String,
    val dateText: String,
    val dateDescription: String,
    val durationText: String,
    val location: String,
    val details: String,
    val guestState: GuestState?,
    val reservationInfo: ReservationInfo?,
    val ratingState: AccessState,
    val actionButtonState: ActionButtonState,
    val visitMetrics: VisitMetrics?,
    val className: String,
    val staffName: String,
    val locationName: String,
    val programName: String,
    val startTime: String,
)
