package com.weldaza.fma.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.time.Duration
import java.time.ZonedDateTime

/**
 * When a visit takes place; an unscheduled visit has no time yet.
 */
sealed class ClassDateTime : Parcelable {
    /** The start as a local date and time (e.g. 2030-01-07T08:00); empty when unscheduled. */
    val label: String
        get() = (this as? Scheduled)?.startDateTime?.toLocalDateTime()?.toString().orEmpty()

    /** Minutes from start to end; null when unscheduled. */
    val durationMinutes: Long?
        get() = (this as? Scheduled)?.let { Duration.between(it.startDateTime, it.endDateTime).toMinutes() }

    @Parcelize
    data class Scheduled(val startDateTime: ZonedDateTime, val endDateTime: ZonedDateTime) : ClassDateTime()

    @Parcelize
    object Unscheduled : ClassDateTime()
}
