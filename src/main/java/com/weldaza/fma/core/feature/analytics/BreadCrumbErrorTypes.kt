package com.weldaza.fma.core.feature.analytics

/** Why a checkout was refused, as breadcrumbs and analytics record it. */
enum class BreadCrumbErrorTypes(val value: String) {
    SERVICE_FEE_DISABLED("ServiceFeeDisabled"),
    NEGATIVE_CART_TOTAL("NegativeCartTotal"),
}
