package com.weldaza.fma.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.time.ZonedDateTime

/**
 * When a visit takes place; an unscheduled visit has no time yet.
 */
sealed class ClassDateTime : Parcelable {
    @Parcelize
    data class Scheduled(val startDateTime: ZonedDateTime, val endDateTime: ZonedDateTime) : ClassDateTime()

    @Parcelize
    object Unscheduled : ClassDateTime()
}
