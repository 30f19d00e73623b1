package com.weldaza.fma.core.feature.analytics.metrics

/** The names of the values a metric carries besides its duration. */
enum class AdditionalValuesKeys(val key: String) {
    CHECKOUT_TYPE("checkoutType"),
    CART_SERVICE_TYPE("cartServiceType"),
    IS_CART_REFACTORED("isCartRefactored"),
    HAS_PAYMENT_METHOD("hasPaymentMethod"),
    IS_VALID("isValid"),
    IS_SUCCESS("isSuccess")
}
