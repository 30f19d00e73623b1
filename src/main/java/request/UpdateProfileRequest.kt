package request

/** A profile update for [userId] at [siteId]. */
data class UpdateProfileRequest(val userId: String, val siteId: Long)
