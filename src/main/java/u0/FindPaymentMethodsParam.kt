package u0

/** Which client's payment methods to look up: the client's unique id at a site. */
data class FindPaymentMethodsParam(val uniqueId: String, val siteId: Int)
