package payments

import com.galrelor.android.api.sales.model.payments.PaymentMethod
import com.galrelor.android.api.sales.model.pos.cart.Cart

/** The payment method that pays what the cart's balances (gift cards, account) leave: a card or a hosted method. */
fun Cart.primaryPaymentMethod(): PaymentMethod? =
    payments.orEmpty().mapNotNull { it.paymentMethod }.firstOrNull { it.isCreditCard || it.isAlternatePayment }
