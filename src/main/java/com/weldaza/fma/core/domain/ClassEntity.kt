/*
 * Models a bookable class (its time, location, staff, format and bookability) and answers timing
 * questions about it against the current clock. Each check branches on whether the class has only
 * a date (VisitTime.Date) or a start and end (ClassTimeRange). The extensions add derived values:
 * a distance looked up from cached locations and returned on a copy, a length in minutes, and a
 * formatted time range. A date-only class gets zero minutes and empty text.
 */
package com.weldaza.fma.core.domain

import app.api.contracts.LocationCache
import com.weldaza.fma.core.domain.VisitTime.ClassTimeRange
import com.weldaza.fma.core.domain.VisitTime.Date
import com.weldaza.fma.feature.authentication.domain.interactor.AuthenticationCheck
import com.weldaza.fma.feature.location.domain.interactor.DistanceRequest
import com.weldaza.fma.feature.location.domain.interactor.GetDistanceToLocation
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import mapping.matches
import org.koin.core.context.GlobalContext
import time.formatRange

data class ClassEntity(
    val id: Long,
    val programId: Long,
    val classTypeId: Long,
    val classDescriptionId: Long,
    val name: String,
    val description: String,
    val capacity: Int,
    val location: VisitLocation,
    val distanceInLocaleUnits: String? = null,
    val dateTime: VisitTime,
    val resource: Room,
    val instructor: StaffRole,
    val bookabilityState: BookabilityState,
    val originalBookabilityStatusId: Int,
    val prerequisiteNotes: String,
    val contentFormat: ContentFormat,
    val assistants: List<StaffRole> = listOf()
) {

    /**
     * When the class starts; a date-only class starts at the first moment of its date.
     */
    val startDate: ZonedDateTime
        get() = when (val time = dateTime) {
            is Date -> time.date.atStartOfDay(location.timeZone)
            is ClassTimeRange -> time.start
        }

    /**
     * A date-only class counts as started for the whole of its date and after it, compared against
     * LocalDate.now() in the device's default zone rather than the location's zone. A timed class
     * counts as started only once now is strictly after start.
     */
    fun hasStarted(): Boolean = dateTime.run {
        when (this) {
            is Date -> {
                date == LocalDate.now() || LocalDate.now().isAfter(date)
            }
            is ClassTimeRange -> {
                ZonedDateTime.now().isAfter(start)
            }
        }
    }

    /**
     * For a date-only class this is the same test as hasStarted, so it counts as ended as soon as
     * its date arrives.
     */
    fun hasEnded(): Boolean = dateTime.run {
        when (this) {
            is Date -> {
                date == LocalDate.now() || LocalDate.now().isAfter(date)
            }
            is ClassTimeRange -> {
                ZonedDateTime.now().isAfter(end)
            }
        }
    }

    /**
     * A timed class ending at 18:00 gives true until 17:00 and false from then on. A date-only
     * class always gives true.
     */
    fun isOutsideLastHour(): Boolean = dateTime.run {
        when (this) {
            is Date -> true
            is ClassTimeRange -> {
                val classEndDateTime = end.minusMinutes(60)
                ZonedDateTime.now().isBefore(classEndDateTime)
            }
        }
    }

    companion object
}

/**
 * The default arguments come from the global Koin context, so they need Koin to be started. An
 * unauthenticated user gets this same instance back.
 */
suspend fun ClassEntity.appendDistanceToLocation(
    getDistanceToLocation: GetDistanceToLocation = GlobalContext.get().get(),
    locationRepo: LocationCache = GlobalContext.get().get()
): ClassEntity {
    if (!AuthenticationCheck()) return this

    val locations = locationRepo.fetchLocations()
    // If no cached location matches, the distance stays null.
    val location = locations.firstOrNull { matches(it, this.location) }

    suspend fun getDistance(): String? {
        return if (location == null) null else {
            getDistanceToLocation(
                DistanceRequest(listOf(location), true)
            ).lookupOf(location)
        }
    }

    // Returns a new instance and leaves the receiver unchanged.
    return copy(distanceInLocaleUnits = getDistance())
}

/**
 * Counts whole minutes, truncated, so 10:00 to 11:15 gives 75.
 */
fun ClassEntity.getDurationMinutes(): Long {
    return when (val dateTime = this.dateTime) {
        is VisitTime.ClassTimeRange -> {
            ChronoUnit.MINUTES.between(dateTime.start, dateTime.end)
        }
        else -> {
            0
        }
    }
}

/**
 * With contained set to true the range is wrapped in parentheses.
 */
fun ClassEntity.formatTimeRange(contained: Boolean = false): String {
    return when (val dateTime = this.dateTime) {
        is VisitTime.ClassTimeRange -> {
            val durationText =
                formatRange(dateTime.start, dateTime.end)
            if (contained) "($durationText)" else durationText
        }
        else -> ""
    }
}

/** The user's visit of a booked class (its reservation); null when not booked. */
val ClassEntity.visitId: Long?
    get() = (bookabilityState as? BookabilityState.Reserved)?.reservationId

/** The class's length for its header, e.g. "75 min"; empty for a date-only class. */
val ClassEntity.duration: String
    get() = if (dateTime is VisitTime.ClassTimeRange) "${getDurationMinutes()} min" else ""

/** Whether the class is streamed rather than held in person. */
val ClassEntity.isLivestream: Boolean
    get() = contentFormat !is ContentFormat.Standard
