package time

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

/**
 * Names the zone a local date-time is shown in.
 */
object TimeZoneHelper {
    /** The zone's short name (e.g. "PST"), or null without a zone. */
    fun formatWithZone(dateTime: LocalDateTime, zoneId: String?): String? =
        zoneId?.let { DateTimeFormatter.ofPattern("zzz", Locale.getDefault()).format(dateTime.atZone(ZoneId.of(it))) }
}
