package com.galrelor.domain

/**
 * Whether and how the user can pay for a class, as a numeric code.
 */
data class ClassPaymentStatus(val code: Int)
