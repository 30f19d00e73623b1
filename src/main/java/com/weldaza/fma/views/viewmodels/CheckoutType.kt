package com.weldaza.fma.views.viewmodels

/** What is being bought at checkout; value is the name analytics and metrics report. */
enum class CheckoutType(val value: String) {
    APPOINTMENT("Appointment"),
    CLASS("Class")
}
