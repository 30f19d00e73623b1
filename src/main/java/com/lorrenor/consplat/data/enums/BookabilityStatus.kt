/*
 * Maps each status constant to the PascalCase string held in value; for example,
 * BOOKED_AT_THIS_TIME holds "BookedAtThisTime".
 */
package com.lorrenor.consplat.data.enums

/**
 * Silences the missing-KDoc inspection, since none of these constants carries a doc comment.
 */
@Suppress("KDocMissingDocumentation")
enum class BookabilityStatus(val value: String) {
    /**
     * Declaration order sets each ordinal, so ERROR is 0, and reordering changes ordinal and
     * compareTo results.
     */
    ERROR("Error"),
    BOOKABLE("Bookable"),
    REQUEST("Request"),
    PAYMENT_REQUIRED("PaymentRequired"),
    CLIENT_DOES_NOT_HAVE_MEMBERSHIP("ClientDoesNotHaveMembership"),
    CLIENT_SUSPENDED_FROM_BOOKING("ClientSuspendedFromBooking"),
    BOOKED("Booked"),
    BOOKED_AT_THIS_TIME("BookedAtThisTime"),
    OUTSIDE_BOOKING_WINDOW("OutsideBookingWindow"),
    ONLINE_CAPACITY_REACHED("OnlineCapacityReached"),
    WAITLISTABLE("Waitlistable"),
    WAITLIST_RESTRICTION("WaitlistRestriction"),
    UNAVAILABLE("Unavailable"),
    DOES_NOT_MEET_PREREQUISITE("DoesNotMeetPrerequisite"),
    ONLINE_SCHEDULING_DISABLED("OnlineSchedulingDisabled"),
    BOOKED_NOT_CANCELLABLE("BookedNotCancellable"),
    WAITLISTED("Waitlisted"),
    LATE_CANCELABLE("LateCancelable"),
    LATE_CANCELED("LateCanceled"),
    SIGNED_IN("SignedIn"),
    WAITLISTABLE_WITH_PAYMENT("WaitlistableWithPayment"),
    BOOKABLE_CROSS_REGIONAL("BookableCrossRegional"),
    TOTAL_CAPACITY_REACHED("TotalCapacityReached"),
    WAITLISTABLE_CROSS_REGIONAL("WaitlistableCrossRegional"),
    /**
     * No semicolon follows the last constant because no members come after it; adding any requires
     * one.
     */
    ENROLLED_VISIT_CAPACITY_FULL("EnrolledVisitCapacityFull")
}
