package time

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * A start and end time in the device's short time style, e.g. "9:00 AM - 10:15 AM".
 */
fun formatRange(start: ZonedDateTime, end: ZonedDateTime): String {
    val formatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
    return "${start.format(formatter)} - ${end.format(formatter)}"
}
