/*
 * Plain Sales API cart data with no behaviour: cart lines, discounts that point at their catalog
 * discount, an abandon reason, and a Stripe payment built from templates that each carry key/value
 * metadata.
 */
package com.galrelor.android.api.sales.model.pos.cart

/** The Sales API's cart items, discounts and the Stripe payment it creates for a cart. */
data class CartItem(
    val id: String = "",
    val catalogItemId: String? = null,
    val name: String? = null,
    val quantity: Int = 0,
    val price: Double = 0.0,
    val total: Double = 0.0,
)

data class CatalogDiscountItem(val discountType: String? = null, val code: String? = null, val description: String? = null)

data class CartDiscountItem(
    val id: String = "",
    val catalogDiscountItem: CatalogDiscountItem? = null,
    val amount: Double = 0.0,
    val applied: Boolean = false,
)

data class CartAbandonReason(val reason: String? = null)

/**
 * Both parts default to empty strings, not null.
 */
data class MetadataEntry(val key: String = "", val value: String = "")

data class PaymentTemplate(val type: String = "", val metadata: List<MetadataEntry> = emptyList())

data class StripeUIPayment(val templates: List<PaymentTemplate> = emptyList())
