package com.weldaza.fma.util

import com.galrelor.android.api.sales.model.payments.PaymentMethod
import java.math.BigDecimal

/** How the cart's total is split over the payment methods that pay it. */
class PaymentBreakdown(val totalCost: BigDecimal) {
    val payments = linkedMapOf<PaymentMethod, BigDecimal>()

    fun addPaymentMethod(method: PaymentMethod, amountPaying: BigDecimal) {
        payments[method] = amountPaying
    }
}

/** No amount at all, whatever its scale (0.00 too). */
fun BigDecimal.isZero(): Boolean = signum() == 0
