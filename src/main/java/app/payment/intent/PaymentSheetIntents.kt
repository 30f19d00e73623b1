/*
 * Decides whether a payment or setup intent has reached a terminal status by checking it against a
 * fixed set, and turns a failed intent validation into a nullable loading exception.
 */
package app.payment.intent

import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.SetupIntent
import com.stripe.android.model.StripeIntent
import com.stripe.android.paymentsheet.state.PaymentSheetLoadingException
import com.stripe.android.paymentsheet.state.i_2

fun PaymentIntent.isTerminal(): Boolean = isPaymentIntentInTerminalState(this)

fun SetupIntent.isTerminal(): Boolean = isSetupIntentInTerminalState(this)

/**
 * A payment intent counts as terminal when it is Canceled, Succeeded or RequiresCapture; any other
 * status gives false.
 */
private fun isPaymentIntentInTerminalState(paymentIntent: PaymentIntent): Boolean {
    return listOf(
        StripeIntent.Status.Canceled,
        StripeIntent.Status.Succeeded,
        StripeIntent.Status.RequiresCapture,
    ).contains(paymentIntent.status)
}

/**
 * RequiresCapture is not in this set, so a setup intent in that status gives false.
 */
private fun isSetupIntentInTerminalState(setupIntent: SetupIntent): Boolean {
    return listOf(
        StripeIntent.Status.Canceled,
        StripeIntent.Status.Succeeded,
    ).contains(
        setupIntent.status,
    )
}

// Runs validation on the intent; a failure is returned as a loading exception, a valid intent gives null.
internal fun StripeIntent.getPaymentSheetLoadingExceptionOrNull(): PaymentSheetLoadingException? {
    // runCatching catches any Throwable that validate throws, so no error escapes here; only the
    // caught exception is passed on for conversion.
    val result = runCatching { IntentValidator.validate(this) }
    return result.exceptionOrNull()?.let { i_2.a(it) }
}
