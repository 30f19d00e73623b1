package com.galrelor.android.api.sales.model.payments

import java.math.BigDecimal

/** A payment method of the client (card, gift card, account, …) as the Sales API lists it. */
data class PaymentMethod(
    val id: String = "",
    val type: String = "",
    val name: String = "",
    val balance: BigDecimal? = null,
    val paymentMethodTypeId: Int = 0
) {
    val isGiftCard: Boolean get() = type == "GiftCard"
    val isAccount: Boolean get() = type == "Account"
    val isCreditCard: Boolean get() = type == "CreditCard"

    /** Google Pay, PayNow, WeChat Pay: paid on a hosted page. */
    val isAlternatePayment: Boolean get() = type == "GooglePay" || type == "PayNow" || type == "WeChatPay"

    /** The method's identity across services: a ConsPlat card of the same type and name has the same one. */
    fun getUniqueIdentifier(): String = "$type:$name"
}

/** A payment applied to the point-of-sale cart. */
data class CartPaymentItem(
    val id: String? = null,
    val paymentMethodId: String? = null,
    val amount: BigDecimal? = null,
    val paymentMethod: PaymentMethod? = null
)

/** The site's Stripe key and the payment types it takes. */
data class PaymentConfiguration(
    val publishableKey: String? = null,
    val testMode: Boolean = false,
    val paymentTypes: List<String>? = null,
    val isTaxInclusivePricing: Boolean = false,
    var paymentMethods: MutableList<PaymentMethod>? = null
) {
    /** Adds a method found since the configuration was read (a gift card looked up), replacing one of the same id. */
    fun addPaymentMethod(paymentMethod: PaymentMethod) {
        val methods = paymentMethods ?: mutableListOf<PaymentMethod>().also { paymentMethods = it }
        methods.removeAll { it.id == paymentMethod.id }
        methods.add(paymentMethod)
    }

    /** Puts the client's stored billing methods (cards, account) with the configuration's own. */
    fun assignBillingInfoItemIds(billingInfoItems: List<PaymentMethod>) {
        billingInfoItems.forEach { addPaymentMethod(it) }
    }
}

/** A service fee of the cart; the checkout splits taxed from tax-free fees. */
data class ServiceFee(val description: String? = null, val amount: BigDecimal? = null, val taxes: BigDecimal? = null)
