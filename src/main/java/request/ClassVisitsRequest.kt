/*
 * Turns optional filters for a user's class visits into a string map of query parameters, leaving
 * out each filter that is null. Dates go through the shared DateFormats.dateTimeFormatter and the
 * status through its value property. userId and orderBy are public but never written into the map.
 */
package request

import com.weldaza.fma.core.data.remote.service.params.ClassVisitStatus
import time.DateFormats
import java.time.ZonedDateTime

/**
 * page and pageSize default to 1, so both are sent unless a caller passes null explicitly.
 */
class ClassVisitsRequest(
    val userId: String,
    private val includeWaitlist: Boolean? = null,
    private val includeEnrollments: Boolean? = null,
    private val includeAppointments: Boolean? = null,
    private val includeClasses: Boolean? = null,
    private val includeGuestVisits: Boolean? = null,
    private val ownerId: Int? = null,
    private val beforeDateInUtc: ZonedDateTime? = null,
    private val afterDateInUtc: ZonedDateTime? = null,
    private val page: Int? = 1,
    private val pageSize: Int? = 1,
    val orderBy: List<String>? = null,
    private val ascending: Boolean? = null,
    private val classVisitsStatus: ClassVisitStatus? = null,
) {
    fun toMap(): Map<String, String> {
        // Every value is converted to text or null first, so one mapNotNull pass can drop the
        // absent ones. For example, only userId plus includeClasses = true yields includeClasses,
        // page and pageSize.
        return mapOf(
            "includeWaitlist" to includeWaitlist?.toString(),
            "includeEnrollments" to includeEnrollments?.toString(),
            "includeAppointments" to includeAppointments?.toString(),
            "includeClasses" to includeClasses?.toString(),
            "includeGuestVisits" to includeGuestVisits?.toString(),
            "OwnerId" to ownerId?.toString(),
            "before" to beforeDateInUtc?.format(DateFormats.dateTimeFormatter),
            "after" to afterDateInUtc?.format(DateFormats.dateTimeFormatter),
            "page" to page?.toString(),
            "pageSize" to pageSize?.toString(),
            "ascending" to ascending?.toString(),
            "classVisits.status" to classVisitsStatus?.value
        ).mapNotNull { (k, v) ->
            if (v != null) Pair(k, v) else null
        }.toMap()
    }
}
