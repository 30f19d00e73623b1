package com.galrelor.connect.utils

import app.sales.api.SalesApi
import com.android.volley.VolleyError
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration
import com.galrelor.android.api.sales.model.payments.PaymentMethod
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

/**
 * Point-of-sale helpers the checkout screens share.
 */
object POSPaymentUtils {
    /** The currency format amounts are shown in, in the device's locale. */
    @JvmStatic
    fun getCurrencyFormatter(): NumberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault())

    /** A gift card can pay when the Sales API knows it as a gift card with a positive balance. */
    @JvmStatic
    fun isGiftCardValid(paymentMethod: PaymentMethod): Boolean =
        paymentMethod.isGiftCard && (paymentMethod.balance ?: BigDecimal.ZERO) > BigDecimal.ZERO

    /** The site's payment configuration for the user, from the Sales API. */
    @JvmStatic
    fun getPaymentConfiguration(
        siteId: Int,
        userId: String,
        onSuccess: (PaymentConfiguration) -> Unit,
        onError: (VolleyError) -> Unit
    ) {
        SalesApi.getPaymentConfiguration(siteId, userId, { onSuccess(it) }, { onError(it) })
    }
}
