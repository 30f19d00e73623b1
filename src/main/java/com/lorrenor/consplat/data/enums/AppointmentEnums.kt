package com.lorrenor.consplat.data.enums

/** How a location books appointments: paid at booking, or booked now and paid later. */
enum class AppointmentBookingConfigurationType(val value: String) {
    STANDARD("Standard"),
    BOOK_NOW_PAY_LATER("BookNowPayLater")
}

/** How the ids of the options that pay for an item begin: a purchase option or a pass. */
enum class StandardIdPrefix(val value: String) {
    PURCHASE_OPTION("pricing-"),
    PASS("pass-")
}
