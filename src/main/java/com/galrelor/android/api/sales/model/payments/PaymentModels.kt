package com.galrelor.android.api.sales.model.payments

import java.math.BigDecimal

/** A payment method of the client (card, gift card, account, …) as the Sales API lists it. */
data class PaymentMethod(val id: String = "", val type: String = "", val name: String = "")

/** A payment applied to the point-of-sale cart. */
data class CartPaymentItem(val id: String? = null, val paymentMethodId: String? = null, val amount: BigDecimal? = null)

/** The site's Stripe key and the payment types it takes. */
data class PaymentConfiguration(val publishableKey: String? = null, val testMode: Boolean = false, val paymentTypes: List<String>? = null)

/** A service fee of the cart; the checkout splits taxed from tax-free fees. */
data class ServiceFee(val description: String? = null, val amount: BigDecimal? = null, val taxes: BigDecimal? = null)
