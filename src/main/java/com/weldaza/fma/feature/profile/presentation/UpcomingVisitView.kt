package com.weldaza.fma.feature.profile.presentation

import actionbutton.ActionButtonState
import com.weldaza.fma.feature.home.presentation.GuestState

/**
 * All dates, times and durations are held as display strings; spotReservationView and guestState
 * may be null.
 */
data class UpcomingVisitView(
    val startDate: String,
    val startTime: String,
    val timeZone: String,
    val timeZoneName: String,
    val duration: String,
    val durationDescription: String,
    val waitlistPosition: String,
    val className: String,
    val staffName: String,
    val substituteStaff: Boolean,
    val locationName: String,
    val spotReservationView: ReservationInfo?,
    val primaryActionButtonState: ActionButtonState,
    val secondaryActionButton: ActionButtonState,
    val guestState: GuestState?,
)
