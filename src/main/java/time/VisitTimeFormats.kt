package time

import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/** The profile's visit date, e.g. "Monday, June 2, 2025". */
fun profileDateFormat(): DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)

fun formatDateTime(dateTime: ZonedDateTime, format: DateTimeFormatter): String? = dateTime.format(format)

/** A time of day in the device's short ("9:00 AM") or medium ("9:00:00 AM") style. */
fun formatTime(dateTime: ZonedDateTime, shortFormat: Boolean = true): String? =
    dateTime.format(DateTimeFormatter.ofLocalizedTime(if (shortFormat) FormatStyle.SHORT else FormatStyle.MEDIUM))

/** The zone's short name at that instant, e.g. "PST". */
fun timeZoneAbbreviation(instant: Instant, zoneId: String): String =
    DateTimeFormatter.ofPattern("zzz", Locale.getDefault()).format(instant.atZone(ZoneId.of(zoneId)))

/** The time between start and end: "1 hr 15 min" (spelled out as "1 hour 15 minutes" for a description). */
fun formatDuration(start: ZonedDateTime, end: ZonedDateTime, isDurationDescription: Boolean = false): String {
    val minutes = Duration.between(start, end).toMinutes()
    val hours = minutes / 60
    val rest = minutes % 60
    val (h, m) = if (isDurationDescription) {
        (if (hours == 1L) " hour" else " hours") to (if (rest == 1L) " minute" else " minutes")
    } else {
        " hr" to " min"
    }
    return listOfNotNull(hours.takeIf { it > 0 }?.let { "$it$h" }, rest.takeIf { it > 0 || hours == 0L }?.let { "$it$m" })
        .joinToString(" ")
}
