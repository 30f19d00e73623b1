package com.galrelor.android.api.sales.model.pos

/** Request bodies and query parts of the Sales API's point-of-sale calls. */
data class AddPackageToCartRequest(val catalogPackageId: Int = 0, val quantity: Int = 1)

data class ConnectCreditCardPaymentAddRequest(val cardNumber: String? = null, val expiration: String? = null, val postalCode: String? = null)

data class ConsumerCheckoutRequest(val PaymentIntentId: String? = null)

/** OData $filter and $orderby texts of a catalog feed query. */
data class ODataFilters(val filter: String = "")

data class ODataOrderBy(val orderBy: String = "")
