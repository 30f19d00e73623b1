package com.weldaza.fma.core.domain

import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

/**
 * The class detail screen's view of a class's state, read from its booking state, time and staff.
 */

/** The class instance's id, as classes are booked, loaded and cancelled by. */
val ClassEntity.classId: Long
    get() = id

val ClassEntity.hasEventBegun: Boolean
    get() = hasStarted()

/** Whole minutes from now to the start; negative once started. */
val ClassEntity.minutesUntilStart: Int
    get() = ChronoUnit.MINUTES.between(ZonedDateTime.now(), startDate).toInt()

/** The user holds a booking (a reservation) in the class. */
val ClassEntity.alreadyEnrolledInClass: Boolean
    get() = bookabilityState is BookabilityState.Reserved

/** The user is on the class's waitlist. */
val ClassEntity.isWaitlisted: Boolean
    get() = bookabilityState is BookabilityState.Capacity

/** A streamed class is checked into by joining the stream, not at the studio. */
val ClassEntity.livestreamCheckIn: Boolean
    get() = isLivestream

val ClassEntity.hasStaff: Boolean
    get() = instructor !is StaffRole.AnyStaff

val ClassEntity.isShowDescription: Boolean
    get() = description.isNotBlank()

/** The user can book the class or join its waitlist. */
val ClassEntity.canSignUp: Boolean
    get() = when (bookabilityState) {
        is BookabilityState.Limit, is BookabilityState.BookableWithPayment, BookabilityState.Open,
        BookabilityState.WaitlistableWithPayment, BookabilityState.CrossRegionalWaitlistable -> true
        else -> false
    }

/** A booking or a waitlist entry the user can cancel. */
val ClassEntity.canCancel: Boolean
    get() = alreadyEnrolledInClass || isWaitlisted

/** A guest can be booked into the class when the user can sign up for it. */
val ClassEntity.isGuestBookBooking: Boolean
    get() = canSignUp

/** Spots are picked only in classes given in person. */
val ClassEntity.pickASpot: Boolean
    get() = !isLivestream

/** The class as it is booked: the entity with the details loaded for it. */
fun ClassEntity.resolveDetails(): ClassEntity = this

/** The class offers its waitlist to the user. */
val ClassEntity.isWaitlistable: Boolean
    get() = bookabilityState == BookabilityState.Open || bookabilityState == BookabilityState.WaitlistableWithPayment ||
        bookabilityState == BookabilityState.CrossRegionalWaitlistable
