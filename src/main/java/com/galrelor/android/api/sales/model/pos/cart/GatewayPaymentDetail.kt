/*
 * Pairs a gateway payment identifier with its status text, both as strings.
 */
package com.galrelor.android.api.sales.model.pos.cart

import androidx.annotation.Keep

@Keep
data class GatewayPaymentDetail(val GatewayPaymentId: String, val Status: String)
