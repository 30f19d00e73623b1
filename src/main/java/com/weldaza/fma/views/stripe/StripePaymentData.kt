package com.weldaza.fma.views.stripe

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Parcelable payload for Stripe WebView. */
@Parcelize
data class StripePaymentData(
    val clientSecret: String,
    val publishableKey: String,
    val paymentIntentId: String,
    val paymentMethodName: String,
    val isForContract: Boolean,
) : Parcelable
