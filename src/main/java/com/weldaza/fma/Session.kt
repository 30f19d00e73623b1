package com.weldaza.fma

/** The signed-in session: the site (business) the user shops at, as the Sales API numbers it. */
class Session {
    var siteId: String? = null

    /** The location of the site the user shops at. */
    var locationId: String? = null
}
