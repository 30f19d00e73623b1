package com.galrelor.android.api.sales.model.pos.packages

import com.galrelor.android.api.sales.model.pos.ITemplatedItem

/** A package (contract) in the cart; its contract payment method tells an alternate payment. */
data class CartPackage(val id: String = "", val contractPaymentMethod: ContractPaymentMethod? = null)

data class ContractPaymentMethod(val isAlternatePayment: Boolean = false)

data class CatalogFeedReference(val catalogFeedId: String? = null)

/** A package (a bundle of catalog items) offered for sale. */
data class CatalogPackage(override val id: String = "", override val name: String? = null) : ITemplatedItem
