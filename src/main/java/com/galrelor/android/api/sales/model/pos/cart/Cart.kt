package com.galrelor.android.api.sales.model.pos.cart

/**
 * A Connect (Sales API) cart, with what the cart repository reads of it.
 */
data class Cart(val payments: List<CartPayment>? = null)

data class CartPayment(val id: String? = null)
