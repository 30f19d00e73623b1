/*
 * Holds a recurring-payment setup flag alongside a payment return URL string.
 */
package com.galrelor.android.api.sales.model.pos.cart

import androidx.annotation.Keep

@Keep
data class IntentRequestBody(val SetupForRecurringPayment: Boolean, val PaymentReturnUrl: String)
