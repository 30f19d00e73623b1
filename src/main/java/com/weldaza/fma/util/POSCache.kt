package com.weldaza.fma.util

import com.galrelor.android.api.sales.model.payments.PaymentConfiguration
import com.galrelor.android.api.sales.model.payments.PaymentMethod
import com.galrelor.android.api.sales.model.pos.cart.Cart

/** The point-of-sale payment methods of the cart and the filter the payment picker shows them through. */
class POSCache(var allPaymentMethods: List<PaymentMethod> = emptyList()) {
    private val filter = PaymentFilter()

    fun paymentFilter(): PaymentFilter = filter

    var paymentConfiguration: PaymentConfiguration? = null
        private set
    var cart: Cart? = null
        private set
    var paymentBreakdown: PaymentBreakdown? = null
        private set

    fun setPaymentConfiguration(configuration: PaymentConfiguration?) { paymentConfiguration = configuration }

    fun setPaymentMethods(methods: ArrayList<PaymentMethod>) { allPaymentMethods = methods }

    fun setCart(cart: Cart) { this.cart = cart }

    fun setPaymentBreakdown(breakdown: PaymentBreakdown) { paymentBreakdown = breakdown }

    class PaymentFilter {
        var excludedTypes: List<String> = emptyList()
            private set
        var selectedMethod: PaymentMethod? = null
            private set

        fun setExcludedTypes(types: List<String>) { excludedTypes = types }

        fun setSelectedMethod(method: PaymentMethod) { selectedMethod = method }
    }
}
