package com.galrelor.android.api.sales.model.pos.cart

import com.galrelor.android.api.sales.model.payments.CartPaymentItem
import com.galrelor.android.api.sales.model.payments.ServiceFee
import com.galrelor.android.api.sales.model.pos.packages.CartPackage

/**
 * A Connect (Sales API) cart, with what the cart repository and the POS checkout read of it.
 */
data class Cart(
    val payments: List<CartPaymentItem>? = null,
    val id: String? = null,
    val items: List<CartItem>? = null,
    val discounts: List<CartDiscountItem>? = null,
    val packages: List<CartPackage>? = null,
    val subTotal: Double = 0.0,
    val total: Double = 0.0,
    val serviceFees: List<ServiceFee>? = null,
)

