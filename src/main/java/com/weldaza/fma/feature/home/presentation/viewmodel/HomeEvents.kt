package com.weldaza.fma.feature.home.presentation.viewmodel

/** A class the screen opens (its details). */
data class Announcement(val classId: Long, val siteId: Int)

/** An appointment the screen opens (its details). */
data class HomeSection(val appointmentId: Long, val siteId: Int, val sessionTypeId: Int)

/** A livestream link the screen opens. */
data class Reminder(val uri: String)

/** A message the screen shows after a visit's action, e.g. a cancelled booking. */
data class Promotion(val messageResId: Int)

/** What the next visit module asks the screen to confirm before it acts. */
sealed class NextVisitEvent {
    /** Cancelling needs the member's confirmation; [isLateCancel] when it is a late cancel. */
    data class ConfirmCancel(val isLateCancel: Boolean) : NextVisitEvent()

    /** The visit can no longer be cancelled in the app: the member calls the location. */
    object CallToCancel : NextVisitEvent()
}
