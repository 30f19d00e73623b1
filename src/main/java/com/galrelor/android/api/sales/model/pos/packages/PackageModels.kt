package com.galrelor.android.api.sales.model.pos.packages

/** A package (contract) in the cart; its contract payment method tells an alternate payment. */
data class CartPackage(val id: String = "", val contractPaymentMethod: ContractPaymentMethod? = null)

data class ContractPaymentMethod(val isAlternatePayment: Boolean = false)

data class CatalogFeedReference(val catalogFeedId: String? = null)
