package time

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Times and dates as the screens show them.
 */
object TimeUtils {
    fun formatTime(dateTime: LocalDateTime, format: DateTimeFormatter): String = dateTime.format(format)

    /** A start and end at the site, as [formatRange] shows them; null when either is missing. */
    fun formatRange(start: LocalDateTime?, end: LocalDateTime?, timeZone: ZoneId): String? =
        if (start == null || end == null) null else formatRange(start.atZone(timeZone), end.atZone(timeZone))
}
