package com.weldaza.fma.views.stripe

import androidx.compose.runtime.Composable

/** Content composable that renders the StripeWebViewScreen with the activity's payment data. */
@Composable
internal fun StripeWebViewContent(activity: StripeWebViewActivity) {
    val data = activity.stripePaymentData
    // Maps clientSecret to paymentIntentClientSecret and paymentMethodName to paymentType.
    activity.StripeWebViewScreen(
        paymentIntentClientSecret = data.clientSecret,
        publishableKey = data.publishableKey,
        paymentType = data.paymentMethodName,
    )
}
