/*
 * Writes class events into the device calendar through the calendar provider, on the IO
 * dispatcher. Each class of a CalendarRequest becomes one insert. A failed insert is skipped, so
 * the returned event ids can be fewer than the classes; they stay in request order.
 */
package com.weldaza.fma.feature.book.domain.interactor

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract.Events
import calendar.CalendarRequest
import com.weldaza.fma.core.domain.VisitTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.time.ZoneOffset

/**
 * Adds each class of the request as an event of the chosen calendar; a date-only class is an
 * all-day event. Gives the ids of the events added.
 */
class AddClassesToCalendar(private val context: Context) {
    suspend operator fun invoke(request: CalendarRequest): List<Long> = withContext(Dispatchers.IO) {
        request.classes.mapNotNull { classEntity ->
            val values = ContentValues().apply {
                put(Events.CALENDAR_ID, request.calendarId)
                // With a label the title reads "label: class name"; without one it is the class
                // name alone.
                put(Events.TITLE, request.firstNameLabel?.let { "$it: ${classEntity.name}" } ?: classEntity.name)
                put(Events.DESCRIPTION, classEntity.description)
                when (val time = classEntity.dateTime) {
                    is VisitTime.ClassTimeRange -> {
                        put(Events.DTSTART, time.start.toInstant().toEpochMilli())
                        put(Events.DTEND, time.end.toInstant().toEpochMilli())
                        put(Events.EVENT_TIMEZONE, time.start.zone.id)
                    }
                    is VisitTime.Date -> {
                        // The calendar provider expects ALL_DAY events to run from midnight UTC to
                        // the next midnight UTC, in the UTC zone. A date's event therefore spans
                        // exactly 86,400,000 ms.
                        put(Events.DTSTART, time.date.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli())
                        put(Events.DTEND, time.date.plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli())
                        put(Events.EVENT_TIMEZONE, "UTC")
                        put(Events.ALL_DAY, 1)
                    }
                }
            }
            context.contentResolver.insert(Events.CONTENT_URI, values)?.let(ContentUris::parseId)
        }
    }
}
