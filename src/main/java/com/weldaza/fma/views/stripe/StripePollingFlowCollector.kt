/*
 * Turns each polling result into an action on the StripeWebViewActivity: errors are only logged,
 * Idle and Polling are ignored, and Success or TimedOut close the payment flow with the matching
 * status.
 */
package com.weldaza.fma.views.stripe

import kotlinx.coroutines.flow.FlowCollector
import logging.Logger

internal class StripePollingFlowCollector(
    private val stripeWebViewActivity: StripeWebViewActivity,
) : FlowCollector<PaymentPollingViewModel.PollingResult> {

    override suspend fun emit(event: PaymentPollingViewModel.PollingResult) {
        when (event) {
            is PaymentPollingViewModel.PollingResult.Error -> {
                // An error only logs and leaves the payment flow open; just Success and TimedOut
                // close it.
                Logger.log("Stripe_WebPayment_Logs", "Polling error - ${event.message}")
            }
            // Idle and in-progress Polling results need no action here.
            PaymentPollingViewModel.PollingResult.Idle -> Unit
            is PaymentPollingViewModel.PollingResult.Polling -> Unit
            is PaymentPollingViewModel.PollingResult.Success -> {
                Logger.log(
                    "Stripe_WebPayment_Logs",
                    "closePaymentFlow called from Polling Result Success",
                )
                stripeWebViewActivity.closePaymentFlow(
                    paymentStatus = PaymentStatus(status = PaymentStatus.Status.SUCCESS),
                )
            }
            // A timeout closes the flow with TIMED_OUT, a status separate from the Error case.
            PaymentPollingViewModel.PollingResult.TimedOut -> {
                Logger.log(
                    "Stripe_WebPayment_Logs",
                    "closePaymentFlow called from Polling Result Timeout",
                )
                stripeWebViewActivity.closePaymentFlow(
                    paymentStatus = PaymentStatus(status = PaymentStatus.Status.TIMED_OUT),
                )
            }
        }
    }
}
