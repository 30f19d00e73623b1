package com.weldaza.fma.feature.book.appointment.presentation.model

/** Whether an option offered for a cart item is a pass the client holds or a pricing option to buy. */
enum class PricingOptionType {
    PASS,
    PRICING_OPTION
}
