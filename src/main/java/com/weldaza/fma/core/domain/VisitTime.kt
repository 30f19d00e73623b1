package com.weldaza.fma.core.domain

import java.time.LocalDate
import java.time.ZonedDateTime

/**
 * When a class takes place: a whole day, or a start and end time.
 */
sealed class VisitTime {
    data class Date(val date: LocalDate) : VisitTime()
    data class ClassTimeRange(val start: ZonedDateTime, val end: ZonedDateTime) : VisitTime()
}
