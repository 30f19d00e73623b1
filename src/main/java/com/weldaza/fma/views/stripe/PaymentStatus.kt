package com.weldaza.fma.views.stripe

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** How a Stripe payment flow ended; returned to the caller as extra_payment_status. */
@Parcelize
data class PaymentStatus(val status: Status) : Parcelable {
    enum class Status { SUCCESS, FAILED, CANCELED, TIMED_OUT }
}
