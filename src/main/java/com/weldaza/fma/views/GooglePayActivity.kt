/*
 * Runs a Stripe-backed Google Pay payment by opening a payment URL in a Custom Tab, or in a
 * browser when that fails, and then waits for the outcome. The outcome arrives either as a deep
 * link through onNewIntent or as a Custom Tab result that starts a status check. Both paths call
 * verifyPaymentStatus on the ViewModel, whose result flow is collected and handed to
 * handlePaymentCompletion. Flags in the ViewModel's uiState make sure these paths finish the flow
 * only once. Completion sets the activity result and relaunches this activity with a completion
 * extra before finishing, and that relaunched instance closes itself in onCreate.
 */
package com.weldaza.fma.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.weldaza.fma.R
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.views.googlepay.CustomTabsManager
import com.weldaza.fma.views.googlepay.GooglePayLoadingScreen
import com.weldaza.fma.views.googlepay.GooglePayViewModel
import com.weldaza.fma.views.stripe.PaymentStatus
import com.weldaza.fma.views.stripe.StripePaymentData
import kotlinx.coroutines.launch
import logging.Logger

/**
 * Activity that handles the Google Pay payment flow in a Chrome Custom Tab,
 * falling back to the browser when a Custom Tab cannot be launched.
 */
class GooglePayActivity : BmaAppCompatActivity() {

    /**
     * Set only by initPaymentData. While it is null, startPayment and verifyPaymentStatus do
     * nothing, and completion skips cancelling the payment intent.
     */
    private var paymentData: StripePaymentData? = null
    /**
     * Created in onCreate before startPayment runs, and unbound in onDestroy.
     */
    private var customTabManager: CustomTabsManager? = null
    /**
     * Because the ViewModel outlives configuration changes, its uiState flags survive recreation,
     * and onCreate relies on them to avoid starting a second payment.
     */
    private val viewModel: GooglePayViewModel by viewModels()
    
    private fun log(message: String) {
        Logger.tag("GooglePay_Logs").log(message)
    }

    companion object {
        fun createIntent(context: Context, stripePaymentData: StripePaymentData) =
            Intent(context, GooglePayActivity::class.java).apply {
                // The key must match the one read in getPaymentDataExtra, or initPaymentData fails
                // the payment.
                putExtra("payment_data", stripePaymentData)
            }
    }

    private fun bringToFront() {
        log("Bringing GooglePayActivity to front")
        try {
            val intent = Intent(this, GooglePayActivity::class.java).apply {
                // REORDER_TO_FRONT raises the existing instance instead of creating a new one, and
                // SINGLE_TOP sends the intent to onNewIntent when it is already on top. This
                // intent carries no data, so onNewIntent skips its deep-link branch.
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            startActivity(intent)
        } catch (e: Exception) {
            log("Failed to bring activity to front: ${e.message}")
        }
    }

    private fun getPaymentDataExtra(intent: Intent): StripePaymentData? {
        // API 33 and newer use the typed getter. Older versions fall back to the deprecated
        // untyped one.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("payment_data", StripePaymentData::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("payment_data")
        }
    }

    /**
     * Registered as a property initializer so that registration happens before the activity
     * reaches STARTED, which the Activity Result API requires.
     */
    private val customTabLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleCustomTabResult(result)
    }

    private fun handleCustomTabResult(result: ActivityResult) {
        val currentState = viewModel.uiState.value
        log("Custom Tab result received - resultCode: ${result.resultCode}, customTabLaunched: ${currentState.customTabLaunched}, alreadyProcessed: ${currentState.customTabResultProcessed}")
        
        // A result is ignored when no tab is marked as launched or when a deep link has already
        // cleared the launch. For example, a deep link sets processed to true, so the later
        // RESULT_CANCELED from the closing tab returns here.
        if (!currentState.customTabLaunched || currentState.customTabResultProcessed) {
            val reason = if (!currentState.customTabLaunched) "No custom tab was launched" else "Custom Tab result already processed"
            log("$reason, ignoring")
            return
        }
        
        when (result.resultCode) {
            RESULT_OK -> {
                log("Custom Tab returned RESULT_OK")
                clearCustomTabLaunch()
            }

            RESULT_CANCELED -> {
                log("Custom Tab was CLOSED by user or finished without result")
                clearCustomTabLaunch()
                // Reads the snapshot taken at the top of this method. clearCustomTabLaunch does
                // not touch returnedViaDeepLink, so this snapshot is still accurate.
                if (!currentState.returnedViaDeepLink) {
                    log("No deep link received; Custom Tab closed manually. Verifying payment status.")
                    // With no deep link, closing the tab does not mean the payment failed.
                    // Instead, the server status is checked, and its result arrives through
                    // observePaymentVerification.
                    verifyPaymentStatus("tab_closed_result_launcher")
                } else {
                    log("Deep link already received, ignoring tab closure")
                }
            }
            
            else -> {
                log("Custom Tab returned unexpected result code: ${result.resultCode}")
                // Only the launched flag is reset here. No verification starts, and the processed
                // flag stays as it was.
                viewModel.setCustomTabLaunched(false)
            }
        }
    }

    /**
     * Finishes the activity again if it was relaunched after the payment flow completed.
     * 
     * @return true if the activity was closed and setup should stop, false otherwise.
     */
    private fun closeIfAlreadyComplete(): Boolean {
        // Only the presence of the extra is checked. closePaymentFlow2 always adds it, so a
        // relaunch closes the activity whether its value is true or false.
        if (intent.hasExtra("is_payment_complete")) {
            log("Closing GooglePayActivity again from onCreate")
            finish()
            return true
        }
        return false
    }
    
    /**
     * Initializes the payment data from the intent.
     */
    private fun initPaymentData(): Boolean {
        val stripePaymentData = getPaymentDataExtra(intent)
        if (stripePaymentData == null) {
            log("Missing required parameters - stripePaymentData")
            // paymentData is still null at this point, so completion closes the flow without
            // cancelling a payment intent.
            handlePaymentCompletion(PaymentStatus(PaymentStatus.Status.FAILED))
            return false
        } else {
            log("stripePaymentData fetched starting Activity")
        }
        paymentData = stripePaymentData
        viewModel.setStripePaymentData(stripePaymentData)
        return true
    }

    private fun setupUI() {
        setContent {
            Surface(modifier = Modifier.fillMaxSize()) {
                GooglePayLoadingScreen(viewModel.uiState)
            }
        }
    }

    private fun startPayment() {
        val payment = paymentData ?: return
        val manager = customTabManager ?: return
        // A generic https address is used to check whether any browser is installed before a
        // payment URL is built.
        if (!manager.canResolveUri(Uri.parse("https://www.google.com"))) {
            log("Missing Browser support")
            viewModel.trackUnavailableStart()
            handlePaymentCompletion(
                PaymentStatus(PaymentStatus.Status.FAILED),
                isBrowserUnavailable = true,
                isFromPolling = false
            )
            return
        }

        // Collection starts before the URL is opened, so no verification result is emitted while
        // nothing is listening.
        observePaymentVerification()

        // A failed Result skips onSuccess and completes the flow as FAILED instead.
        val paymentUrlResult = viewModel.buildPaymentUrl(payment.clientSecret)
        paymentUrlResult.onSuccess { paymentUrl -> openPaymentUrl(paymentUrl) }
        paymentUrlResult.exceptionOrNull()?.let { throwable ->
            log("Failed to build payment URL: ${throwable.message}")
            handlePaymentCompletion(PaymentStatus(PaymentStatus.Status.FAILED))
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun observePaymentVerification() {
        lifecycleScope.launch {
            // Runs for as long as lifecycleScope lives. Each handled result is followed by
            // clearResult, and null values are skipped.
            viewModel.result.collect { result ->
                when (result) {
                    is GooglePayViewModel.PaymentResult.Success -> {
                        log("Payment verification result: ${result.paymentStatus.status}")
                        handlePaymentCompletion(result.paymentStatus)
                        viewModel.clearResult()
                    }
                    is GooglePayViewModel.PaymentResult.Error -> {
                        log("Payment verification error: ${result.message}")
                        handlePaymentCompletion(PaymentStatus(PaymentStatus.Status.FAILED))
                        viewModel.clearResult()
                    }
                    null -> Unit
                }
            }
        }
    }

    private fun openPaymentUrl(paymentUrl: Uri) {
        val manager = customTabManager
        if (manager == null) {
            handlePaymentCompletion(PaymentStatus(PaymentStatus.Status.FAILED))
            return
        }
        val canOpen = manager.canResolveUri(paymentUrl)
        if (!canOpen) {
            log("Browser is unavailable")
            viewModel.trackUnavailableStart()
            handlePaymentCompletion(
                PaymentStatus(PaymentStatus.Status.FAILED),
                isBrowserUnavailable = true,
                isFromPolling = false
            )
            return
        }

        // launchCustomTab returns null when no Custom Tabs service exists or when the launch
        // fails. In those cases the plain browser is tried.
        val launched = launchCustomTab(manager, paymentUrl)
            ?: buildBrowserFallbackResult(manager, paymentUrl)

        val (opened, method) = launched
        if (opened) {
            // The flags are reset for this launch, so handleCustomTabResult accepts the next
            // result and the deep-link check starts from false. This applies to the browser
            // fallback as well.
            viewModel.setCustomTabResultProcessed(false)
            viewModel.setCustomTabLaunched(true)
            viewModel.setReturnedViaDeepLink(false)
            viewModel.trackSuccess(method)
            return
        }

        // Reached only when the browser fallback reports that nothing opened.
        handlePaymentCompletion(PaymentStatus(PaymentStatus.Status.FAILED))
    }

    private fun launchCustomTab(manager: CustomTabsManager, paymentUrl: Uri): Pair<Boolean, String>? {
        // Returning null here sends the caller to the browser fallback, and no unavailability is
        // tracked.
        if (!manager.hasCustomTabsService()) return null

        val customTabIntent = manager.buildCustomTabIntent(paymentUrl)
        if (customTabIntent != null) {
            try {
                customTabLauncher.launch(customTabIntent)
                log("Custom Tab launched via ActivityResultLauncher - customTabLaunched set to true")
                return true to "custom_tab"
            } catch (e: Exception) {
                log("Custom tab launch failed: ${e.message}, falling back to browser")
                viewModel.setCustomTabLaunched(false)
                // Tracks that the Custom Tab path failed before the browser fallback is attempted.
                viewModel.trackUnavailableEnd()
            }
        } else {
            log("Custom tab intent build failed, falling back to browser")
            viewModel.trackUnavailableEnd()
        }
        return null
    }

    private fun buildBrowserFallbackResult(manager: CustomTabsManager, paymentUrl: Uri): Pair<Boolean, String> {
        // The Boolean from launchBrowser becomes the opened flag, and "browser" is the method that
        // gets tracked.
        return manager.launchBrowser(paymentUrl) to "browser"
    }

    private fun clearCustomTabLaunch() {
        // Marking the launch as processed makes any later launcher callback hit the early return
        // in handleCustomTabResult.
        viewModel.setCustomTabResultProcessed(true)
        viewModel.setCustomTabLaunched(false)
    }

    private fun verifyPaymentStatus(source: String) {
        // Does nothing without paymentData. Otherwise the ViewModel checks the status, and its
        // result reaches observePaymentVerification tagged with the given source.
        paymentData?.let { data ->
            viewModel.verifyPaymentStatus(
                context = this,
                publishableKey = data.publishableKey,
                clientSecret = data.clientSecret,
                source = source
            )
        }
    }

    /**
     * Handles payment completion once; later calls are ignored.
     */
    fun handlePaymentCompletion(
        paymentStatus: PaymentStatus,
        isBrowserUnavailable: Boolean = false,
        isFromPolling: Boolean = false
    ) {
        log("handlePaymentCompletion called with status: ${paymentStatus.status}")
        
        // The flag is set before any asynchronous cancel call starts. This means a second result,
        // for example from both a deep link and a tab closure, is dropped here.
        if (viewModel.uiState.value.isPaymentProcessCompleted) {
            log("handlePaymentCompletion already called, ignoring subsequent call")
            return
        }
        
        viewModel.setPaymentProcessCompleted(true)
        // Brings this activity back above the Custom Tab or browser before the result is set and
        // it finishes.
        bringToFront()
        
        // Nothing is tracked when the browser is unavailable. Otherwise the outcome is attributed
        // to polling or to an app-link return.
        if (!isBrowserUnavailable) {
            if (isFromPolling) {
                viewModel.trackPolling(paymentStatus.status.name)
            } else {
                viewModel.trackAppLinkReturn(paymentStatus.status.name)
            }
        }

        when (paymentStatus.status) {
            PaymentStatus.Status.SUCCESS -> {
                closePaymentFlow2(paymentStatus, isBrowserUnavailable)
            }
            else -> {
                // When the status is not SUCCESS, the payment intent is cancelled first. The flow
                // closes inside the callback whether or not the cancel succeeded.
                paymentData?.let { data ->
                    viewModel.cancelPaymentIntentWithCallback(data.paymentIntentId) { success ->
                        log("Cancel payment intent completed - success: $success")
                        closePaymentFlow2(paymentStatus, isBrowserUnavailable)
                    }
                } ?: run {
                    closePaymentFlow2(paymentStatus, isBrowserUnavailable)
                }
            }
        }
    }

    private fun closePaymentFlow2(paymentStatus: PaymentStatus, isBrowserUnavailable: Boolean) {
        log("closePaymentFlow() called with $paymentStatus")
        // Counts as success only when the status equals one built from SUCCESS alone.
        val success = paymentStatus == PaymentStatus(PaymentStatus.Status.SUCCESS)

        val resultIntent = Intent().apply {
            putExtra("extra_payment_status", paymentStatus)
            if (isBrowserUnavailable) {
                putExtra("is_browser_unavailable", true)
            }
        }

        // The caller gets RESULT_OK only on success. Every other status returns RESULT_CANCELED
        // with the status in the extra.
        setResult(if (success) RESULT_OK else RESULT_CANCELED, resultIntent)

        // CLEAR_TOP removes activities stacked above this one. The completion extra then makes any
        // instance that onCreate receives call finish at once.
        val completionIntent = Intent(this, GooglePayActivity::class.java).apply {
            flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("is_payment_complete", success)
        }
        startActivity(completionIntent)
        // Finishes this instance after the result has been set and the relaunch has been started.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the activity is already complete and was just brought to the front,
        // close it again immediately without showing any UI.
        if (closeIfAlreadyComplete()) {
            // Skips the UI and payment setup entirely, because the flow has already completed.
            return
        }

        // Created before setupUI and before startPayment, both of which need the manager.
        customTabManager = CustomTabsManager(this)
        setupUI()
        // On failure, initPaymentData has already sent a FAILED completion.
        if (!initPaymentData()) return
        // A recreated activity whose ViewModel already runs the flow only listens again.
        val flowRunning = viewModel.uiState.value.run { customTabLaunched || customTabResultProcessed }
        // Calling startPayment again here would open a second payment tab for the same client
        // secret.
        if (flowRunning) observePaymentVerification() else startPayment()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds the Custom Tabs service through the manager when the activity is destroyed.
        customTabManager?.unbindCustomTabsService()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        log("onNewIntent() called")
        // Only intents carrying a data URI count as a deep link. The bringToFront and completion
        // intents have none, so they are ignored here.
        intent.data?.let { uri ->
            log("onNewIntent called with deep link: $uri")

            // Keep the deep link intent as the current intent
            setIntent(intent)

            // Clears the launch so that the RESULT_CANCELED sent when the tab closes is ignored
            // instead of starting a second verification.
            clearCustomTabLaunch()

            // Recording the deep link lets handleCustomTabResult skip its own status check.
            viewModel.setReturnedViaDeepLink(true)
            viewModel.setLoadingMessage(getString(R.string.almost_done))
            verifyPaymentStatus("deep_link")
        }
    }

}
