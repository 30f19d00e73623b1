/*
 * Builds the domain ClassEntity from a class-type object. toClassInfo copies the plain fields and
 * hands each derived field to one of the other functions here, and each of those reads only the
 * receiver. Bookability is picked by testing flags in a fixed order, so the first flag that is
 * true decides the case. The location goes through toVisitLocation, which needs a time-zone string
 * that ZoneId.of can parse, or that call throws.
 */
package app.mapping

import com.weldaza.fma.core.domain.Address
import com.weldaza.fma.core.domain.BookabilityState
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.Room
import com.weldaza.fma.core.domain.StaffRole
import com.weldaza.fma.core.domain.VisitLocation
import com.weldaza.fma.core.domain.VisitTime
import com.galrelor.domain.ClassLocation
import java.time.ZoneId
import com.galrelor.domain.ClassTypeObject

/**
 * Branch order decides the result: a cancelled class is Unlimited whatever else is set, and the
 * waitlist test comes before the booked test. Every spotsRemaining is capacity minus
 * numberRegistered with no clamping, so a capacity of 20 with 23 registered gives -3.
 */
fun ClassTypeObject.toBookingState(): BookabilityState {
    return when {
        isCancelled -> BookabilityState.Unlimited
        onTheWaitlist() -> BookabilityState.Capacity(
            waitlistId = waitlistID,
            waitlistPosition = waitlistPosition.toInt(),
            spotsRemaining = capacity - numberRegistered,
        )
        // It reads the first visit's id, so a booked class must carry a non-empty visits list.
        isBooked -> BookabilityState.Reserved(
            reservationId = visits[0].siteVisitId,
            isCheckedIn = isSignedIn,
            spotsRemaining = capacity - numberRegistered
        )
        // The payment-requiring waitlist case is tested first. Without payment, a waitlistable
        // class becomes Open, which carries no spot count.
        isWaitlistable && requiresPayment() -> BookabilityState.WaitlistableWithPayment
        isWaitlistableWithoutPayment -> BookabilityState.Open
        isBookable && requiresPayment() -> BookabilityState.BookableWithPayment(
            spotsRemaining = capacity - numberRegistered,
        )
        isBookableWithoutPayment -> BookabilityState.Limit(
            spotsRemaining = capacity - numberRegistered,
        )
        isFull -> BookabilityState.Full(
            spotsRemaining = capacity - numberRegistered,
        )
        isBookedAtThisTime -> BookabilityState.BookedAtThisTime(
            spotsRemaining = capacity - numberRegistered,
        )
        isOverlappingWaitlist -> BookabilityState.OverlappingWaitlist(
            spotsRemaining = capacity - numberRegistered,
        )
        isOutsideWindow -> BookabilityState.OutsideWindow(
            spotsRemaining = capacity - numberRegistered,
        )
        isPrereqUnmet -> BookabilityState.PrereqUnmet(
            spotsRemaining = capacity - numberRegistered,
        )
        // When isWaitlistable is true at this point, requiresPayment() was false, because the
        // earlier branch would otherwise have matched.
        isCrossRegional -> {
            if (isWaitlistable) {
                BookabilityState.CrossRegionalWaitlistable
            } else {
                BookabilityState.CrossRegional(
                    spotsRemaining = capacity - numberRegistered,
                )
            }
        }
        else -> BookabilityState.Closed(
            spotsRemaining = capacity - numberRegistered,
        )
    }
}

/**
 * A null or masked staff member gives AnyStaff. Past that first branch, staff is non-null, and the
 * substitute flag wraps the same member as Substitute instead of Named.
 */
fun ClassTypeObject.toInstructor(): StaffRole {
    return when {
        staff == null ||  staff.isMasked -> StaffRole.AnyStaff
        substitute -> StaffRole.Substitute(staff.toStaffMember())
        else -> StaffRole.Named(
            staff = staff.toStaffMember(),
        )
    }
}

/**
 * A null assistants list gives an empty list. Masked entries become AnyStaff, and every other
 * entry becomes Assistant holding its converted staff member.
 */
private fun ClassTypeObject.toAssistants(): List<StaffRole> {
    return assistants?.map {
        when {
            it.isMasked -> StaffRole.AnyStaff
            it.isAssistant -> StaffRole.Assistant(staff = it.toStaffMember())
            else -> StaffRole.Assistant(
                staff = it.toStaffMember(),
            )
        }
    } ?: emptyList()
}

fun ClassTypeObject.toRoom(): Room {
    // A missing room gives NoRoom. Otherwise the room's name is passed through a string template
    // into NamedRoom.
    return room?.let { Room.NamedRoom(name = "${it.name}")  }
        ?: Room.NoRoom
}

fun ClassTypeObject.toSchedule(): VisitTime {
    // Equal start and end time strings make the visit date-only, taken from the start date.
    // Otherwise the start and end date-times form a range.
    return if (startTimeString == endTimeString) {
        VisitTime.Date(startDateTime.toLocalDate())
    } else {
        VisitTime.ClassTimeRange(
            start = startDateTime,
            end = endDateTime,
        )
    }
}

/**
 * A null contentFormats gives Standard without any flag being checked. Otherwise in-person gives
 * Standard, Lorrenor livestream gives its own case, and anything else is Custom. The URL comes
 * from the first visit's livestream link and is empty when there is no visit or no link.
 */
fun ClassTypeObject.toStreamingType(): ContentFormat {
    return contentFormats?.let { _ ->
        when {
            isInPerson -> ContentFormat.Standard
            isLorrenorLivestream -> ContentFormat.LorrenorLivestream(url = visits?.firstOrNull()?.livestreamLink ?: "")
            else -> ContentFormat.Custom(url = visits?.firstOrNull()?.livestreamLink ?: "")
        }
    } ?: ContentFormat.Standard
}

/**
 * A null description or prerequisiteNotes becomes empty. The raw status id is kept next to the
 * derived bookability state.
 */
fun ClassTypeObject.toClassInfo(): ClassEntity {
    return ClassEntity(
        id = id,
        programId = programId,
        classTypeId = classTypeId,
        classDescriptionId = classDescriptionId,
        name = name,
        description = description ?: "",
        capacity = capacity,
        location = location.toVisitLocation(),
        dateTime = toSchedule(),
        resource = toRoom(),
        instructor = toInstructor(),
        bookabilityState = toBookingState(),
        originalBookabilityStatusId = status.id,
        prerequisiteNotes = prerequisiteNotes ?: "",
        contentFormat = toStreamingType(),
        assistants = toAssistants(),
    )
}

/**
 * The class's location as the visit's: its ids, time zone and name; the service sends no address.
 */
fun ClassLocation.toVisitLocation(): VisitLocation = VisitLocation(
    siteId = siteId,
    locationId = locationId,
    id = id,
    country = "",
    address = Address("", "", "", "", ""),
    timeZoneName = timeZone,
    tempTimeZone = timeZone,
    timeZone = ZoneId.of(timeZone),
    name = name,
)
