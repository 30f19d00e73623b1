/*
 * Groups a list of per-gateway payment details with an overall status string, a cart identifier
 * and a numeric subscriber identifier.
 */
package com.galrelor.android.api.sales.model.pos.cart

import androidx.annotation.Keep

@Keep
data class PaymentStatusResponse(
        val GatewayPaymentDetails : List<GatewayPaymentDetail>,
        val FinalPaymentStatus : String,
        val CartId: String,
        val SubscriberId: Long)
