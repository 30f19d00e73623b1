package checkin

/** A check-in of a booked visit at a site; the site id travels as text. */
data class CheckInRequest(val siteId: String, val visitId: Long)
