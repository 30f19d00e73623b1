package checkout

/** A request to charge for a visit at a location. */
data class ChargeRequest(val siteVisitId: Long, val locationIdString: String)

/** A request to charge for a class visit; a waitlisted visit is charged by its waitlist entry. */
data class ChargeRequestWithStatus(
    val locationIdString: String,
    val siteVisitId: Long,
    val isWaitlist: Boolean = false,
)
