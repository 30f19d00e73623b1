/*
 * Holds a user's owner id and UTC date range and renders them as three capitalised query entries,
 * with both dates formatted by the shared DateFormats formatter. userId stays outside the map.
 */
package request

import time.DateFormats
import java.time.ZonedDateTime

class DateRangeRequest(
    val userId: String,
    private val ownerId: Int,
    private val endDateInUtc: ZonedDateTime,
    private val startDateInUtc: ZonedDateTime
) {
    fun toMap(): Map<String, String> {
        return mapOf(
            "OwnerId" to ownerId.toString(),
            "EndDate" to endDateInUtc.format(DateFormats.dateTimeFormatter),
            "StartDate" to startDateInUtc.format(DateFormats.dateTimeFormatter)
        ).mapNotNull { (k, v) ->
            if (v != null) Pair(k, v) else null
        }.toMap()
    }
}
