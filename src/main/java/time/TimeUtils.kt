package time

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Times and dates as the screens show them.
 */
object TimeUtils {
    fun formatTime(dateTime: LocalDateTime, format: DateTimeFormatter): String = dateTime.format(format)

    /** The day of a start and end at the site, e.g. "Mon, May 6"; null without a start. */
    fun formatRange(start: LocalDateTime?, end: LocalDateTime?, timeZone: ZoneId): String? =
        start?.atZone(timeZone)?.format(DateTimeFormatter.ofPattern("EEE, MMM d"))
}
