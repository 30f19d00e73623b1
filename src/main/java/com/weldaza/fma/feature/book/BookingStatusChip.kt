package com.weldaza.fma.feature.book

/** The chips of the class header: the user's booking, or the spots left / taken. */
sealed class BookingStatusChip {
    object Enrolled : BookingStatusChip()
    object Booked : BookingStatusChip()
    object Unlimited : BookingStatusChip()
    data class Remaining(val spotsLeft: Int) : BookingStatusChip()
    data class Spots(val available: Int, val capacity: Int) : BookingStatusChip()
}

/** The actions offered once a class is booked: calendar, invite a friend, book a guest. */
data class BookingActions(
    val isBooked: Boolean,
    val addCalendarEnabled: Boolean,
    val iafEnabled: Boolean,
    val isGuestBookingEnabled: Boolean,
)

/** A user (or guest) booked into a class: initials ([name]) and full name. */
data class BookingUser(val name: String, val full: String)
