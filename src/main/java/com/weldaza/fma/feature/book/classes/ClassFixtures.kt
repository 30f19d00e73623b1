/*
 * Builds a set of sample ClassEntity values, each pairing a display name with one mix of booking
 * state, instructor role, room, content format and time, while ids, positions, addresses and most
 * text fields stay zero or empty. Every sample is a private top-level val, so Kotlin creates them
 * all once, in declaration order, the first time anything in this file is accessed; the clock
 * readings inside them are fixed from that moment. The public getSignature50Class function is the
 * one way out of the file. One further sample is derived from the Signature50 one with copy, which
 * relies on that declaration order.
 */
package com.weldaza.fma.feature.book.classes

import com.weldaza.fma.core.domain.Address
import com.weldaza.fma.core.domain.BookabilityState
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.Room
import com.weldaza.fma.core.domain.StaffEntity
import com.weldaza.fma.core.domain.StaffRole
import com.weldaza.fma.core.domain.VisitLocation
import com.weldaza.fma.core.domain.VisitTime
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * Returns the same shared instance on every call instead of building a new one, so the start and
 * end times it carries show when this file was first initialized, not when the function is called.
 */
fun getSignature50Class(): ClassEntity {
    return signature50Class
}

/**
 * Starts now and ends 15 minutes later, with each end read from a separate now() call, so the real
 * span is 15 minutes plus the small gap between the two clock reads. The same applies to every
 * ClassTimeRange below. Its capacity gives a total of 3 with 2 available, and the instructor is a
 * named staff member.
 */
private val waitlistedLongClass = ClassEntity(
    id = 0,
    position = 0,
    siteId = 0,
    programId = 0,
    name = "Waitlisted Class - with long class name",
    imageURL = "",
    locationId = 0,
    location = VisitLocation(
        id = 0,
        useSubstituteAsDefault = 0,
        siteId = 0,
        name = "",
        address =Address("", "", "", "", ""),
        restrictionsMessage = "",
        substituteRestrictionsMessage = "",
        timeZone = ZoneId.systemDefault()
    ),
    time = VisitTime.ClassTimeRange(ZonedDateTime.now(), ZonedDateTime.now().plusMinutes(15)),
    room = Room.NoRoom,
    instructor = StaffRole.Named(classInstructor = StaffEntity(id = 0, name = "Sam Rivers", firstName = "Sam", lastName = "Rivers")),
    bookability = BookabilityState.Capacity(
        1,
        totalCount = 3,
        availableCount = 2
    ),
    durationMinutes = 0,
    durationDescription = "",
    contentFormat = ContentFormat.Custom(name = "")
)

/**
 * Pairs an open bookability state with AnyStaff, so no particular instructor is attached, and runs
 * 35 minutes with no room.
 */
private val waitlistableClass = ClassEntity(
    id = 0,
    position = 0,
    siteId = 0,
    programId = 0,
    name = "Waitlistable Class",
    imageURL = "",
    locationId = 0,
    location = VisitLocation(
        id = 0,
        useSubstituteAsDefault = 0,
        siteId = 0,
        name = "",
        address = Address("", "", "", "", ""),
        restrictionsMessage = "",
        substituteRestrictionsMessage = "",
        timeZone = ZoneId.systemDefault()
    ),
    time = VisitTime.ClassTimeRange(ZonedDateTime.now(), ZonedDateTime.now().plusMinutes(35)),
    room = Room.NoRoom,
    instructor = StaffRole.AnyStaff,
    bookability = BookabilityState.Open,
    durationMinutes = 0,
    durationDescription = "",
    contentFormat = ContentFormat.Custom(name = "")
)

/**
 * A reserved state with isWaitlisted set to true, a named room with a long label and a named
 * instructor over a 60-minute slot. The trailing positional 5 is passed as given.
 */
private val checkedInClass = ClassEntity(
    id = 0,
    position = 0,
    siteId = 0,
    programId = 0,
    name = "Checked In Class",
    imageURL = "",
    locationId = 0,
    location = VisitLocation(
        id = 0,
        useSubstituteAsDefault = 0,
        siteId = 0,
        name = "",
        address = Address("", "", "", "", ""),
        restrictionsMessage = "",
        substituteRestrictionsMessage = "",
        timeZone = ZoneId.systemDefault()
    ),
    time = VisitTime.ClassTimeRange(ZonedDateTime.now(), ZonedDateTime.now().plusMinutes(60)),
    room = Room.NamedRoom("Super long office name"),
    instructor = StaffRole.Named(StaffEntity(id = 0, name = "Tom Hale", firstName = "Tom", lastName = "Hale")),
    bookability = BookabilityState.Reserved(occupiedCount = 1, isWaitlisted = true, 5),
    durationMinutes = 0,
    durationDescription = "",
    contentFormat = ContentFormat.Standard
)

/**
 * Mirrors the checked-in sample but with isWaitlisted false and a trailing 4, so the two differ in
 * that flag and that number as well as in name, room and duration.
 */
private val bookedClass = ClassEntity(
    id = 0,
    position = 0,
    siteId = 0,
    programId = 0,
    name = "Booked Class - with long class name",
    imageURL = "",
    locationId = 0,
    location = VisitLocation(
        id = 0,
        useSubstituteAsDefault = 0,
        siteId = 0,
        name = "",
        address =Address("", "", "", "", ""),
        restrictionsMessage = "",
        substituteRestrictionsMessage = "",
        timeZone = ZoneId.systemDefault()
    ),
    time = VisitTime.ClassTimeRange(ZonedDateTime.now(), ZonedDateTime.now().plusMinutes(120)),
    room = Room.NoRoom,
    instructor = StaffRole.Named(StaffEntity(id = 0, name = "Nora Quinn", firstName = "Nora", lastName = "Quinn")),
    bookability = BookabilityState.Reserved(occupiedCount = 1, isWaitlisted = false, 4),
    durationMinutes = 0,
    durationDescription = "",
    contentFormat = ContentFormat.Standard
)

/**
 * Uses a Limit state with 7 remaining, room "Room 2" and an instructor whose last name is empty
 * while name and firstName are both "Lena". Any code that joins first and last names would show
 * only the first name here. It must stay declared above demoLocationClass, because top-level vals
 * initialize in textual order and the copy below reads this value while it is being created.
 */
private val signature50Class = ClassEntity(
    id = 0,
    position = 0,
    siteId = 0,
    programId = 0,
    name = "Signature50: full body",
    imageURL = "",
    locationId = 0,
    location = VisitLocation(
        id = 0,
        useSubstituteAsDefault = 0,
        siteId = 0,
        name = "",
        address =Address("", "", "", "", ""),
        restrictionsMessage = "",
        substituteRestrictionsMessage = "",
        timeZone = ZoneId.systemDefault()
    ),
    time = VisitTime.ClassTimeRange(ZonedDateTime.now(), ZonedDateTime.now().plusMinutes(60)),
    room = Room.NamedRoom("Room 2"),
    instructor = StaffRole.Named(StaffEntity(id = 0, name = "Lena", firstName = "Lena", lastName = "")),
    bookability = BookabilityState.Limit(remaining = 7),
    durationMinutes = 0,
    durationDescription = "",
    contentFormat = ContentFormat.Standard
)

/**
 * A data-class copy that replaces only the location, which now carries the restriction message
 * "Demo location", and sets distanceInLocaleUnits, which no other sample sets. The time, room,
 * instructor and Limit(7) state come from signature50Class, so both share the same start and end
 * instants.
 */
private val demoLocationClass = signature50Class.copy(
    location = VisitLocation(
        id = 0,
        useSubstituteAsDefault = 0,
        siteId = 0,
        name = "",
        address =Address("", "", "", "", ""),
        restrictionsMessage = "Demo location",
        substituteRestrictionsMessage = "",
        timeZone = ZoneId.systemDefault()
    ),
    distanceInLocaleUnits = "1.0 mi"
)

/**
 * Combines a substitute instructor with a Limit state of 0 remaining, over a 15-minute slot.
 */
private val bookableClass = ClassEntity(
    id = 0,
    position = 0,
    siteId = 0,
    programId = 0,
    name = "Bookable Class",
    imageURL = "",
    locationId = 0,
    location = VisitLocation(
        id = 0,
        useSubstituteAsDefault = 0,
        siteId = 0,
        name = "",
        address =Address("", "", "", "", ""),
        restrictionsMessage = "",
        substituteRestrictionsMessage = "",
        timeZone = ZoneId.systemDefault()
    ),
    time = VisitTime.ClassTimeRange(ZonedDateTime.now(), ZonedDateTime.now().plusMinutes(15)),
    room = Room.NoRoom,
    instructor = StaffRole.Substitute(StaffEntity(id = 0, name = "Iris Dale", firstName = "Iris", lastName = "Dale")),
    bookability = BookabilityState.Limit(remaining = 0),
    durationMinutes = 0,
    durationDescription = "",
    contentFormat = ContentFormat.Standard
)

/**
 * Uses a Full state whose reservationCount is 0, with a named instructor and a 45-minute slot.
 */
private val fullClass = ClassEntity(
    id = 0,
    position = 0,
    siteId = 0,
    programId = 0,
    name = "Full Class",
    imageURL = "",
    locationId = 0,
    location = VisitLocation(
        id = 0,
        useSubstituteAsDefault = 0,
        siteId = 0,
        name = "",
        address =Address("", "", "", "", ""),
        restrictionsMessage = "",
        substituteRestrictionsMessage = "",
        timeZone = ZoneId.systemDefault()
    ),
    time = VisitTime.ClassTimeRange(ZonedDateTime.now(), ZonedDateTime.now().plusMinutes(45)),
    room = Room.NoRoom,
    instructor = StaffRole.Named(StaffEntity(id = 0, name = "Mara Finch", firstName = "Mara", lastName = "Finch")),
    bookability = BookabilityState.Full(reservationCount = 0),
    durationMinutes = 0,
    durationDescription = "",
    contentFormat = ContentFormat.Standard
)

/**
 * Carries the Unlimited bookability state with AnyStaff over 30 minutes. Nothing in its fields
 * other than the name marks it as canceled.
 */
private val canceledClass = ClassEntity(
    id = 0,
    position = 0,
    siteId = 0,
    programId = 0,
    name = "Canceled Class",
    imageURL = "",
    locationId = 0,
    location = VisitLocation(
        id = 0,
        useSubstituteAsDefault = 0,
        siteId = 0,
        name = "",
        address =Address("", "", "", "", ""),
        restrictionsMessage = "",
        substituteRestrictionsMessage = "",
        timeZone = ZoneId.systemDefault()
    ),
    time = VisitTime.ClassTimeRange(ZonedDateTime.now(), ZonedDateTime.now().plusMinutes(30)),
    room = Room.NoRoom,
    instructor = StaffRole.AnyStaff,
    bookability = BookabilityState.Unlimited,
    durationMinutes = 0,
    durationDescription = "",
    contentFormat = ContentFormat.Standard
)

/**
 * The substitute here has id -1, the only staff entry not using 0, so although its names match the
 * instructor of waitlistedLongClass, the two StaffEntity values compare unequal if StaffEntity is
 * a data class. It has 2 remaining places over 30 minutes.
 */
private val bookableWithSubClass = ClassEntity(
    id = 0,
    position = 0,
    siteId = 0,
    programId = 0,
    name = "Bookable with Sub",
    imageURL = "",
    locationId = 0,
    location = VisitLocation(
        id = 0,
        useSubstituteAsDefault = 0,
        siteId = 0,
        name = "",
        address =Address("", "", "", "", ""),
        restrictionsMessage = "",
        substituteRestrictionsMessage = "",
        timeZone = ZoneId.systemDefault()
    ),
    time = VisitTime.ClassTimeRange(ZonedDateTime.now(), ZonedDateTime.now().plusMinutes(30)),
    room = Room.NoRoom,
    instructor = StaffRole.Substitute(
        StaffEntity(
            id = -1,
            name = "Sam Rivers",
            firstName = "Sam",
            lastName = "Rivers"
        )
    ),
    bookability = BookabilityState.Limit(remaining = 2),
    durationMinutes = 0,
    durationDescription = "",
    contentFormat = ContentFormat.Standard
)

/**
 * A Closed state with opensInDays 3 and a named instructor over a 70-minute slot.
 */
private val notBookableClass = ClassEntity(
    id = 0,
    position = 0,
    siteId = 0,
    programId = 0,
    name = "Not Bookable Class",
    imageURL = "",
    locationId = 0,
    location = VisitLocation(
        id = 0,
        useSubstituteAsDefault = 0,
        siteId = 0,
        name = "",
        address =Address("", "", "", "", ""),
        restrictionsMessage = "",
        substituteRestrictionsMessage = "",
        timeZone = ZoneId.systemDefault()
    ),
    time = VisitTime.ClassTimeRange(ZonedDateTime.now(), ZonedDateTime.now().plusMinutes(70)),
    room = Room.NoRoom,
    instructor = StaffRole.Named(StaffEntity(id = 0, name = "Owen Marsh", firstName = "Owen", lastName = "Marsh")),
    bookability = BookabilityState.Closed(opensInDays = 3),
    durationMinutes = 0,
    durationDescription = "",
    contentFormat = ContentFormat.Standard
)

/**
 * The only sample using DateOnly instead of a time range, so it carries today's date in the system
 * default zone with no start or end time. It has a named room and 1 remaining place.
 */
private val classForLater = ClassEntity(
    id = 0,
    position = 0,
    siteId = 0,
    programId = 0,
    name = "Class for later",
    imageURL = "",
    locationId = 0,
    location = VisitLocation(
        id = 0,
        useSubstituteAsDefault = 0,
        siteId = 0,
        name = "",
        address =Address("", "", "", "", ""),
        restrictionsMessage = "",
        substituteRestrictionsMessage = "",
        timeZone = ZoneId.systemDefault()
    ),
    time = VisitTime.DateOnly(LocalDate.now()),
    room = Room.NamedRoom("Room somewhere"),
    instructor = StaffRole.AnyStaff,
    bookability = BookabilityState.Limit(remaining = 1),
    durationMinutes = 0,
    durationDescription = "",
    contentFormat = ContentFormat.Standard
)
