package cancellation

/**
 * What to cancel: a booked visit (its site visit id) or, with [isWaitlistEntry], a waitlist entry,
 * at the site [siteId].
 */
data class CancelClassParams(
    val siteId: String,
    val id: Long,
    val isWaitlistEntry: Boolean = false,
)
