package com.weldaza.fma.feature.checkout.thirdparty

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.sales.api.SalesApi
import com.galrelor.android.api.sales.model.pos.cart.IntentRequestBody
import com.galrelor.android.api.sales.model.pos.cart.StripeUIPayment
import com.galrelor.connect.utils.awaitApiCall
import com.weldaza.fma.R
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.views.GooglePayActivity
import com.weldaza.fma.views.stripe.StripePaymentData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/** Who pays: the billing email and name the payment page is given. */
data class PayerInfo(val email: String?, val name: String?)

/** A payment by a third-party method (Google Pay and the other Stripe-hosted ones) for a cart. */
data class ThirdPartyPaymentConfig(
    val siteId: Int,
    val userId: String,
    val isForContract: Boolean,
    val apmType: String,
    val apmName: String,
    val googlePayToken: String,
    val payerInfo: PayerInfo
)

/**
 * Runs a third-party payment: asks the Sales API for the Stripe payment of the cart and hands the
 * screen the action that opens its hosted page; once paid the cart is checked out, else the payment
 * is reported cancelled. configure gives it the screen's scope and what to
 * do on each outcome.
 */
class ThirdPartyPaymentHandler(private val salesApi: SalesApi = SalesApi) {
    private lateinit var scope: CoroutineScope
    private var onCheckout: () -> Unit = {}
    private var onCancelled: (String?) -> Unit = {}
    private var onFailed: (String?) -> Unit = {}
    private var onError: (Int, String?) -> Unit = { _, _ -> }
    private var onPaymentMethodRequired: () -> Unit = {}
    private var siteId: Int? = null
    private var actions = MutableSharedFlow<(BmaAppCompatActivity) -> Unit>(replay = 1)

    fun configure(
        scope: CoroutineScope,
        onCheckout: () -> Unit,
        onCancelled: (String?) -> Unit,
        onFailed: (String?) -> Unit,
        onError: (Int, String?) -> Unit,
        onPaymentMethodRequired: () -> Unit,
        siteId: Int?
    ) {
        this.scope = scope
        this.onCheckout = onCheckout
        this.onCancelled = onCancelled
        this.onFailed = onFailed
        this.onError = onError
        this.onPaymentMethodRequired = onPaymentMethodRequired
        this.siteId = siteId
    }

    fun resetActions() {
        actions = MutableSharedFlow(replay = 1)
    }

    fun getActivityActions(): Flow<(BmaAppCompatActivity) -> Unit> = actions.asSharedFlow()

    fun startPayment(config: ThirdPartyPaymentConfig): Job = scope.launch {
        val payment = try {
            awaitApiCall<StripeUIPayment> { onSuccess, onFailure ->
                salesApi.createStripePayment(config.siteId, config.userId, config.apmType,
                    IntentRequestBody(config.isForContract, "exampleapp://app.example/payment/googlepay"), onSuccess, onFailure)
            }
        } catch (e: Exception) {
            onFailed(e.message)
            onError(R.string.sale_payment_failed, config.apmName)
            return@launch
        }
        val values = payment.templates.flatMap { it.metadata }.associate { it.key to it.value }
        val secret = values["PaymentClientSecret"]
        val key = values["PublishableKey"]
        val intentId = values["PaymentIntentId"]
        if (secret == null || key == null || intentId == null) {
            onPaymentMethodRequired()
            return@launch
        }
        val data = StripePaymentData(secret, key, intentId, config.apmName, config.isForContract)
        actions.emit { activity ->
            // The hosted page answers RESULT_OK once paid; then the cart is checked out.
            var launcher: ActivityResultLauncher<Intent>? = null
            launcher = activity.activityResultRegistry.register(
                "third_party_payment_${data.paymentIntentId}", ActivityResultContracts.StartActivityForResult()
            ) { result ->
                launcher?.unregister()
                if (result.resultCode == Activity.RESULT_OK) onCheckout() else onCancelled(config.apmType)
            }
            launcher.launch(GooglePayActivity.createIntent(activity, data))
        }
    }
}
