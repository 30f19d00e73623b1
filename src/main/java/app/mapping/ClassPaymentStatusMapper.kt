/*
 * Maps a numeric payment status code onto the domain payment-status enum, with one fixed case for
 * each known code.
 */
package app.mapping

import com.weldaza.fma.core.domain.ClassPaymentStatusType
import com.galrelor.domain.ClassPaymentStatus

/**
 * Converts a [ClassPaymentStatus] to the domain [ClassPaymentStatusType].
 */
fun ClassPaymentStatus.toPaymentStatusType(): ClassPaymentStatusType = when (code) {
    // Codes 0 through 4 each have their own case, and any other value, a negative one included,
    // yields UNKNOWN.
    0 -> ClassPaymentStatusType.HAS_PAYMENT_METHOD
    1 -> ClassPaymentStatusType.FREE
    2 -> ClassPaymentStatusType.UNPAID
    3 -> ClassPaymentStatusType.REQUIRES_PAYMENT
    4 -> ClassPaymentStatusType.APPOINTMENT_REQUEST
    else -> ClassPaymentStatusType.UNKNOWN
}
