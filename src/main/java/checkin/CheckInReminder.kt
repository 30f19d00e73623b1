package checkin

import com.weldaza.fma.core.domain.Address
import java.time.ZonedDateTime

/** A booked class to remind the client to check in to: its start, where, and the link to share. */
data class CheckInReminder(
    val classId: Long,
    val startTime: ZonedDateTime,
    val formattedTime: String,
    val className: String,
    val address: Address,
    val siteId: Long,
    val shareUrl: String,
)
