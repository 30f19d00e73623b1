package requests

/** Asks for the promos of the promo group [groupId]. */
data class PromoRequest(val groupId: String, val forceRefresh: Boolean)
