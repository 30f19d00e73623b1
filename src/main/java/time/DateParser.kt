package time

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime

/** Reads the API's date-times. */
object DateParser {
    /** The local date, in [timeZoneId], of an ISO date-time (with an offset, or UTC without one); null if either cannot be read. */
    fun parseLocalDate(dateTime: String, timeZoneId: String): LocalDate? = try {
        val instant = runCatching { ZonedDateTime.parse(dateTime) }.getOrNull()
            ?: LocalDateTime.parse(dateTime).atZone(ZoneId.of("UTC"))
        instant.withZoneSameInstant(ZoneId.of(timeZoneId)).toLocalDate()
    } catch (e: Exception) {
        null
    }
}
