package com.weldaza.fma.core.domain

/**
 * Whether and how the user can pay for a class.
 */
enum class ClassPaymentStatusType { HAS_PAYMENT_METHOD, FREE, UNPAID, REQUIRES_PAYMENT, APPOINTMENT_REQUEST, UNKNOWN }
