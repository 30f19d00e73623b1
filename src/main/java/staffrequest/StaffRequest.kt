package staffrequest

/**
 * One staff member of a site, as GetStaff asks for it.
 */
data class StaffRequest(val staffId: Long, val siteId: String)
