package com.weldaza.fma.util

import com.galrelor.android.api.sales.model.payments.PaymentMethod

/** The point-of-sale payment methods of the cart and the filter the payment picker shows them through. */
class POSCache(var allPaymentMethods: List<PaymentMethod> = emptyList()) {
    private val filter = PaymentFilter()

    fun paymentFilter(): PaymentFilter = filter

    class PaymentFilter {
        var excludedTypes: List<String> = emptyList()
            private set
        var selectedMethod: PaymentMethod? = null
            private set

        fun setExcludedTypes(types: List<String>) { excludedTypes = types }

        fun setSelectedMethod(method: PaymentMethod) { selectedMethod = method }
    }
}
