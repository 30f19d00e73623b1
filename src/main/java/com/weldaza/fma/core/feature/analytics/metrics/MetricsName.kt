package com.weldaza.fma.core.feature.analytics.metrics

/**
 * The app events whose durations MetricsTracker times.
 */
enum class MetricsName {
    APP_LAUNCH,
    CART_INITIALIZATION,
    ADD_GC,
    ADD_PROMO_CODE,
    CHANGE_PAYMENT_METHOD,
    CHECKOUT_STANDARD,
    CHECKOUT_APM,
    OPEN_CHECKOUT_REQUEST,
    ADDITIONAL_CONSPLAT_CALLS,
}
