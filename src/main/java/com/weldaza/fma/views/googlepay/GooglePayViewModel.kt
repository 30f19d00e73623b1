/*
 * Runs a Google Pay checkout that happens outside the app and reports its outcome. It builds the
 * payment URL that carries the client secret and keeps the screen's flags in uiState. It asks
 * Stripe for the PaymentIntent's status and publishes the answer on result. It also logs analytics
 * events that carry the stored payment data. setStripePaymentData must run before any track call,
 * or the event is dropped.
 */
package com.weldaza.fma.views.googlepay

import app.analytics.ScreenAnalytics
import app.analytics.AnalyticsConfig.ActionEvents
import app.analytics.AnalyticsConfig.ElementNames
import app.analytics.AnalyticsConfig.EventLabels
import app.analytics.AnalyticsConfig.EventParams
import app.analytics.AnalyticsConfig.ScreenIds
import app.analytics.AnalyticsConfig.Screens
import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldaza.fma.Application
import com.weldaza.fma.views.stripe.PaymentStatus
import com.weldaza.fma.views.stripe.PaymentStatus.Status
import com.weldaza.fma.views.stripe.StripePaymentData
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.StripeIntent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.Logger
import app.sales.api.SalesApi
import tracking.EventProperty
import tracking.EventStatus

class GooglePayViewModel : ViewModel() {
    companion object {}

    /**
     * Outcome for the observers of result. The code shown only ever emits Success, and a failed
     * verification arrives as Success carrying a CANCELED status.
     */
    sealed interface PaymentResult {
        data class Success(val paymentStatus: PaymentStatus) : PaymentResult
        data class Error(val message: String) : PaymentResult
    }

    /**
     * Screen flags held as one immutable snapshot. Each setter below changes one field through
     * update and copy, so a change never wipes the other fields.
     */
    data class GooglePayUiState(
        val loadingMessage: String = "Loading…",
        val returnedViaDeepLink: Boolean = false,
        val customTabLaunched: Boolean = false,
        val customTabResultProcessed: Boolean = false,
        val isPaymentProcessCompleted: Boolean = false
    )

    private val mutableUiState = MutableStateFlow(GooglePayUiState())
    val uiState: StateFlow<GooglePayUiState> = mutableUiState.asStateFlow()

    /**
     * Stays null until verifyPaymentStatus finishes. clearResult puts it back to null so an
     * outcome that was already handled is not handled again.
     */
    private val mutableResult = MutableStateFlow<PaymentResult?>(null)
    val result: StateFlow<PaymentResult?> = mutableResult.asStateFlow()

    /**
     * Only the track methods read this, to add payment details to events. While it is null, every
     * event is skipped without any error.
     */
    private var stripePaymentData: StripePaymentData? = null

    private fun trackPaymentEvent(
        eventLabel: String,
        eventAction: String,
        additionalAttrs: MutableMap<EventProperty, Any?>
    ) {
        // Stops early when no payment data has been set, so nothing is logged.
        val data = stripePaymentData ?: return
        // These three keys overwrite any entries the caller put under the same keys.
        additionalAttrs[EventParams.paymentMethod] = data.paymentMethodName
        additionalAttrs[EventParams.paymentIntentId] = data.paymentIntentId
        additionalAttrs[EventParams.isContractPurchase] = data.isForContract

        ScreenAnalytics.logEvent(
            eventLabel,
            ElementNames.cartCheckout,
            ScreenIds.paymentFlow,
            Screens.googlePayCheckoutScreen.screen,
            ActionEvents.cartCheckout,
            EventStatus.of(eventAction),
            additionalAttrs
        )
    }

    // Builds the payment URL carrying the client secret as a query parameter
    fun buildPaymentUrl(clientSecret: String): Result<Uri> {
        // Any exception from parsing or building the Uri is caught and returned as a failed
        // Result, so this method never throws to the caller.
        return try {
            // isBlank also catches empty and whitespace-only secrets. For example, "  " fails here
            // with IllegalArgumentException and no URL is built.
            if (clientSecret.isBlank()) {
                Logger.tag("GooglePay_Logs").debug("Client secret cannot be blank")
                return Result.failure(IllegalArgumentException("Client secret cannot be blank"))
            }
            // appendQueryParameter encodes the value. A secret "a b" becomes clientSecret=a%20b in
            // the query string.
            Result.success(
                Uri.parse("https://pay.example/paymentselements/pay")
                    .buildUpon()
                    .appendQueryParameter("clientSecret", clientSecret)
                    .build()
            )
        } catch (e: Exception) {
            Logger.tag("GooglePay_Logs").error(e, "Failed to build payment URL")
            Result.failure(e)
        }
    }

    /**
     * Without a site ID, onComplete(false) runs at once and the API is never called. Otherwise,
     * onComplete receives true or false from SalesApi's success or error callback.
     */
    fun cancelPaymentIntentWithCallback(paymentIntentId: String, onComplete: (Boolean) -> Unit) {
        val siteId = Application.getInstance().session.siteId
        if (siteId == null) {
            Logger.tag("GooglePay_Logs").debug("No site ID available to cancel payment intent: $paymentIntentId")
            onComplete(false)
            return
        }

        // The conversion runs before the coroutine starts, so anything it throws goes straight to
        // the caller and not to a callback.
        val siteIdValue = siteId.toInt()
        viewModelScope.launch {
            SalesApi.cancelPaymentIntent(
                siteIdValue,
                paymentIntentId,
                {
                    Logger.tag("GooglePay_Logs").info("Payment intent cancelled successfully: $paymentIntentId")
                    onComplete(true)
                },
                {
                    Logger.tag("GooglePay_Logs").debug("Failed to cancel payment intent: $paymentIntentId, error: $it")
                    onComplete(false)
                }
            )
        }
    }

    fun clearResult() {
        mutableResult.value = null
    }

    fun setStripePaymentData(stripePaymentData: StripePaymentData) {
        this.stripePaymentData = stripePaymentData
    }

    /**
     * Marks a status that arrived through an app link, with the polling flag set to false.
     * trackPolling logs the same label with "Polling" and the flag set to true, so the two paths
     * can be told apart.
     */
    fun trackAppLinkReturn(paymentStatus: String) {
        trackPaymentEvent(
            EventLabels.googlePayPaymentStatus,
            paymentStatus,
            mutableMapOf<EventProperty, Any?>().apply {
                put(
                    EventParams.completionMethod,
                    "AppLink"
                )
                put(EventParams.isFromPollingPaymentFlow, false)
            }
        )
    }

    /**
     * Logs the same "Unavailable" action as trackUnavailableEnd, but under a different label.
     */
    fun trackUnavailableStart() {
        trackPaymentEvent(
            EventLabels.googlePayBrowserUnavailable,
            "Unavailable",
            mutableMapOf()
        )
    }

    fun trackUnavailableEnd() {
        trackPaymentEvent(
            EventLabels.googlePayCustomTabUnavailable,
            "Unavailable",
            mutableMapOf()
        )
    }

    fun trackPolling(paymentStatus: String) {
        trackPaymentEvent(
            EventLabels.googlePayPaymentStatus,
            paymentStatus,
            mutableMapOf<EventProperty, Any?>().apply {
                put(
                    EventParams.completionMethod,
                    "Polling"
                )
                put(EventParams.isFromPollingPaymentFlow, true)
            }
        )
    }

    /**
     * The caller's launchMethod is recorded as-is, with the action fixed to "Success".
     */
    fun trackSuccess(launchMethod: String) {
        trackPaymentEvent(
            EventLabels.googlePayUrlLaunch,
            "Success",
            mutableMapOf<EventProperty, Any?>().apply {
                put(EventParams.launchMethod, launchMethod)
            }
        )
    }

    fun setCustomTabLaunched(launched: Boolean) {
        mutableUiState.update { it.copy(customTabLaunched = launched) }
    }

    fun setCustomTabResultProcessed(processed: Boolean) {
        mutableUiState.update { it.copy(customTabResultProcessed = processed) }
    }

    fun setPaymentProcessCompleted(completed: Boolean) {
        mutableUiState.update { it.copy(isPaymentProcessCompleted = completed) }
    }

    fun setReturnedViaDeepLink(returned: Boolean) {
        mutableUiState.update { it.copy(returnedViaDeepLink = returned) }
    }

    fun setLoadingMessage(message: String) {
        mutableUiState.update { it.copy(loadingMessage = message) }
    }

    /**
     * Builds a new Stripe client on each call and fetches the intent by its client secret. Only
     * the Succeeded status maps to SUCCESS; every other status, such as Processing or
     * RequiresAction, maps to CANCELED. The source value appears only in log text.
     */
    fun verifyPaymentStatus(
        context: Context,
        publishableKey: String,
        clientSecret: String,
        source: String
    ) {
        viewModelScope.launch {
            try {
                Logger.tag("GooglePay_Logs").info("Verifying payment status from: $source")

                // This try only covers creating the client and sending the request. Errors from
                // the request itself come back through onError.
                val stripe = Stripe(context, publishableKey)
                stripe.retrievePaymentIntent(clientSecret, callback = object : ApiResultCallback<PaymentIntent> {
                    override fun onError(e: Exception) {
                        Logger.tag("GooglePay_Logs").error(e, "$source verification error: ${e.message}")
                        // A failed lookup is reported as a cancelled payment inside Success, so
                        // observers get a status to act on and not an error message.
                        mutableResult.value = PaymentResult.Success(
                            PaymentStatus(Status.CANCELED)
                        )
                    }

                    override fun onSuccess(result: PaymentIntent) {
                        Logger.tag("GooglePay_Logs").info("$source verification - Payment status: ${result.status}")

                        mutableResult.value = PaymentResult.Success(
                            when (result.status) {
                                StripeIntent.Status.Succeeded -> PaymentStatus(Status.SUCCESS)
                                else -> PaymentStatus(Status.CANCELED)
                            }
                        )
                    }
                })

            } catch (e: Exception) {
                Logger.tag("GooglePay_Logs").error(e, "Exception during $source verification: ${e.message}")
                // Same handling as onError, so both kinds of failure look the same to observers of
                // result.
                mutableResult.value = PaymentResult.Success(PaymentStatus(Status.CANCELED))
            }
        }
    }
}
