/*
 * Maps each cart item kind to its string in value; APPOINTMENT_ADDON holds "AppointmentAddOn".
 */
package com.lorrenor.consplat.data.enums

@Suppress("KDocMissingDocumentation")
enum class CartItem(val value: String) {
    APPOINTMENT_SERVICE("AppointmentService"),
    APPOINTMENT_ADDON("AppointmentAddOn"),
    PRICING_OPTION("PricingOption"),
    CLASS_INSTANCE("ClassInstance")
}
