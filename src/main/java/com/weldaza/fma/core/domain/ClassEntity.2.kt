package com.weldaza.fma.core.domain

import com.weldaza.fma.core.domain.VisitTime.ClassTimeRange
import com.weldaza.fma.core.domain.VisitTime.Date
import java.time.LocalDate
import java.time.ZonedDateTime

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
     * A date-only visit counts as started on its own date and every day after. A timed visit
     * counts only once now is past start.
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
     * Date-only visits use the same rule as hasStarted, so they count as ended on their own date.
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
     * True while more than 60 minutes remain before end; e.g. end 18:00 gives true until 17:00.
     * Date-only visits always count as outside.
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
