package com.weldaza.fma.model

/**
 * A booked or bookable appointment; the cart encodes its id and its staff member's id.
 */
class Appointment(
    val id: Long,
    val staff: Staff? = null
)
