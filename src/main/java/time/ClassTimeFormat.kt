package time

import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/** A date-only class's day. */
fun formatDate(date: LocalDate, format: DateTimeFormatter): String = date.format(format)

/** A timed class's day, in its own time zone. */
fun formatTime(dateTime: ZonedDateTime, format: DateTimeFormatter): String = dateTime.format(format)

/** A class's start time, e.g. 5:30 PM. */
fun formatTimeRange(start: ZonedDateTime): String = start.format(DateFormats.timeFormat())
