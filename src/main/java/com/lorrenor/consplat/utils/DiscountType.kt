package com.lorrenor.consplat.utils

/** The kinds of discount a ConsPlat cart lists, by the type the server gives them. */
enum class DiscountType(val value: String) {
    PROMO_CODE("PromoCode")
}
