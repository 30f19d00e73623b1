package com.weldaza.fma

/** The signed-in session: the site (business) the user shops at, as the Sales API numbers it. */
class Session {
    var siteId: String? = null
}
