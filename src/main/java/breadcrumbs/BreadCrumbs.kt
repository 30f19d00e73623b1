package breadcrumbs

import logging.Logger

/** Breadcrumbs of the purchase flow, written to the app log. */
object BreadCrumbs {
    fun log(
        action: String,
        label: Any,
        userId: String?,
        cartId: String?,
        packageId: String?,
        siteId: String?,
        error: String?,
    ) {
        Logger.tag("BreadCrumbs").info("$action $label user=$userId cart=$cartId package=$packageId site=$siteId error=$error")
    }
}
