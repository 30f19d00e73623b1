/*
 * Reads the payment data from its launch intent and the site id from the session. It then collects
 * the polling flow for that payment intent in the activity's lifecycle scope, handing each state
 * to StripePollingFlowCollector.
 */
package com.weldaza.fma.views.stripe

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.weldaza.fma.Application
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import kotlinx.coroutines.launch

/**
 * A web payment (PayNow / WeChat Pay) of a payment intent: polls the intent until it is paid or
 * the polling times out, then returns extra_payment_status (RESULT_OK only on SUCCESS).
 */
class StripeWebViewActivity : BmaAppCompatActivity() {

    /**
     * Assigned only once the payment data and the site id are both present; reading it before then
     * throws.
     */
    lateinit var stripePaymentData: StripePaymentData
        private set

    private val pollingViewModel: PaymentPollingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val data = intent.getParcelableExtra<StripePaymentData>("payment_data")
        // A missing or non-numeric site id becomes null and ends the flow as FAILED.
        val siteId = Application.getInstance().session.siteId?.toIntOrNull()
        if (data == null || siteId == null) {
            closePaymentFlow(PaymentStatus(PaymentStatus.Status.FAILED))
            return
        }
        stripePaymentData = data
        // The lifecycle scope stops the polling, and its pending request, when the activity is
        // destroyed.
        lifecycleScope.launch {
            pollingViewModel.poll(siteId, data.paymentIntentId).collect(StripePollingFlowCollector(this@StripeWebViewActivity))
        }
    }

    fun closePaymentFlow(paymentStatus: PaymentStatus) {
        val success = paymentStatus.status == PaymentStatus.Status.SUCCESS
        setResult(if (success) RESULT_OK else RESULT_CANCELED, Intent().putExtra("extra_payment_status", paymentStatus))
        finish()
    }

    companion object {
        /**
         * This extra key must match the one onCreate reads.
         */
        fun createIntent(context: Context, stripePaymentData: StripePaymentData) =
            Intent(context, StripeWebViewActivity::class.java).putExtra("payment_data", stripePaymentData)
    }
}
