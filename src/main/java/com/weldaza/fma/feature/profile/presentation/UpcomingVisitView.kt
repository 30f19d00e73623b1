/*
 * Holds display-ready values for one upcoming visit: preformatted date, schedule, duration and
 * waitlist labels, the names of the class, instructor and location, two action button states, and
 * nullable reservation and guest details.
 */
package com.weldaza.fma.feature.profile.presentation

import app.ui.messages.ActionButtonState
import com.weldaza.fma.feature.home.presentation.GuestState

data class UpcomingVisitView(
    val startDate: String,
    val scheduleLabel: String,
    val timeZone: String,
    val timeZoneName: String,
    val durationLabel: String,
    val durationDescriptionLabel: String,
    val waitlistPositionLabel: String,
    val className: String,
    val instructorFullName: String,
    val isSubstituteInstructor: Boolean,
    val locationFullName: String,
    val spotReservationView: ReservationInfo?,
    val primaryActionButtonState: ActionButtonState,
    val waitlistedStartActionState: ActionButtonState,
    val guestState: GuestState?,
)
