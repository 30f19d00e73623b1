package com.weldaza.fma.model.payment

import com.stripe.android.paymentsheet.PaymentSheet

/** How the fetched payment key is to be paid: the hosted Google Pay page, a web payment or the payment sheet. */
sealed class StripeConfiguration {
    data class GooglePayConfiguration(val clientSecret: String, val publishableKey: String, val paymentIntentId: String) : StripeConfiguration()

    data class WebPayConfiguration(val clientSecret: String, val publishableKey: String, val paymentIntentId: String) : StripeConfiguration()

    data class StripeGatewayConfiguration(val clientSecret: String, val configuration: PaymentSheet.Configuration) : StripeConfiguration()
}
