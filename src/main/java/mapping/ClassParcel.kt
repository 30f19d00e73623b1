/*
 * Converts a domain ClassEntity into the flag-based ClassTypeObject. The single bookabilityState
 * is tested once per flag, so each flag is true only for the state variants it names. Times are
 * split into full date-time text and time-only text, taken from the start and from the end of the
 * range. Staff roles are flattened into Staff records through staffOf.
 */
package mapping

import com.galrelor.domain.ClassLocation
import com.galrelor.domain.ClassRoom
import com.galrelor.domain.ClassStatus
import com.galrelor.domain.ClassTypeObject
import com.galrelor.domain.ClassVisit
import com.galrelor.domain.Staff
import com.weldaza.fma.core.domain.BookabilityState
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.Room
import com.weldaza.fma.core.domain.StaffEntity
import com.weldaza.fma.core.domain.StaffRole
import com.weldaza.fma.core.domain.VisitTime
import com.weldaza.fma.core.domain.spotsAvailableOf

/**
 * The class as the screens it is handed to read it (parcelled): the reverse of
 * app.mapping.toClassInfo, its booking state spelled out as the class service's flags.
 */
fun ClassEntity.toParcelable(@Suppress("UNUSED_PARAMETER") calendarSyncEnabled: Boolean): ClassTypeObject {
    // Read once, so every flag below tests the same value.
    val state = bookabilityState
    // A class whose time is not a ClassTimeRange ends at its start, so its end texts equal its
    // start texts.
    val end = (dateTime as? VisitTime.ClassTimeRange)?.end ?: startDate
    // numberRegistered is capacity minus spotsAvailableOf(state); e.g. capacity 20 with 5 spots
    // left gives 15. Waitlist id and position fall back to 0 outside a Capacity state. visits
    // holds one ClassVisit, with the reservation id, only when the state is Reserved.
    return ClassTypeObject(
        id = id,
        programId = programId,
        classTypeId = classTypeId,
        classDescriptionId = classDescriptionId,
        name = name,
        description = description,
        capacity = capacity,
        numberRegistered = capacity - spotsAvailableOf(state),
        location = ClassLocation(location.id, location.siteId, location.locationId, location.name, location.timeZone.id),
        startDateTimeText = startDate.toLocalDateTime().toString(),
        endDateTimeText = end.toLocalDateTime().toString(),
        startTimeString = startDate.toLocalTime().toString(),
        endTimeString = end.toLocalTime().toString(),
        room = ClassRoom((resource as? Room.NamedRoom)?.name),
        staff = staffOf(instructor),
        substitute = instructor is StaffRole.Substitute,
        assistants = assistants.mapNotNull(::staffOf),
        isCancelled = state == BookabilityState.Unlimited,
        isBooked = state is BookabilityState.Reserved,
        isWaitlisted = state is BookabilityState.Capacity,
        waitlistID = (state as? BookabilityState.Capacity)?.waitlistId ?: 0,
        waitlistPosition = ((state as? BookabilityState.Capacity)?.waitlistPosition ?: 0).toLong(),
        isSignedIn = (state as? BookabilityState.Reserved)?.isCheckedIn ?: false,
        isBookable = state is BookabilityState.BookableWithPayment || state is BookabilityState.Limit,
        isWaitlistable = state == BookabilityState.WaitlistableWithPayment || state == BookabilityState.Open ||
            state == BookabilityState.CrossRegionalWaitlistable,
        isBookableWithoutPayment = state is BookabilityState.Limit,
        isWaitlistableWithoutPayment = state == BookabilityState.Open,
        isFull = state is BookabilityState.Full,
        isBookedAtThisTime = state is BookabilityState.BookedAtThisTime,
        isOverlappingWaitlist = state is BookabilityState.OverlappingWaitlist,
        isOutsideWindow = state is BookabilityState.OutsideWindow,
        isPrereqUnmet = state is BookabilityState.PrereqUnmet,
        isCrossRegional = state is BookabilityState.CrossRegional || state == BookabilityState.CrossRegionalWaitlistable,
        visits = listOfNotNull((state as? BookabilityState.Reserved)?.let { ClassVisit(it.reservationId, null) }),
        status = ClassStatus(originalBookabilityStatusId, ""),
        prerequisiteNotes = prerequisiteNotes,
        contentFormats = null,
        isInPerson = contentFormat is ContentFormat.Standard,
        isLorrenorLivestream = contentFormat !is ContentFormat.Standard,
    )
}

/**
 * Returns null for any role other than Named, Substitute or Assistant. Such a role leaves staff
 * null, and mapNotNull drops it from assistants.
 */
private fun staffOf(role: StaffRole): Staff? {
    val staff: StaffEntity = when (role) {
        is StaffRole.Named -> role.staff
        is StaffRole.Substitute -> role.staff
        is StaffRole.Assistant -> role.staff
        else -> return null
    }
    // The last argument marks the staff member as an assistant only for the Assistant role.
    return Staff(staff.id, staff.firstName, staff.lastName, staff.email, staff.imageUrl, staff.gender, staff.bio, role is StaffRole.Assistant)
}
