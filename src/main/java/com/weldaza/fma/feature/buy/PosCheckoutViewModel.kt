/*
 * Runs the point-of-sale checkout: it logs cart and checkout analytics, narrows the cached payment
 * filter, applies promotion codes, cancels payment intents and hands contract confirmations to the
 * screenshot manager. Stripe payment starts at fetchStripePaymentKey, which checks for contract
 * packages and moves to Dispatchers.IO. performNetworkCall then asks SalesApi.createStripePayment
 * for an intent and routes the response by payment method type into a StripeConfiguration posted
 * on stripeConfigLiveData. A failed request posts on completionLiveData instead.
 * paymentMethodsByName is shared state: trackPaymentMethodCheckout fills it and
 * logAndClearPaymentMethods reports and empties it.
 */
package com.weldaza.fma.feature.buy

import android.content.Context
import android.graphics.Color
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsConfig
import app.analytics.ScreenAnalytics
import breadcrumbs.BreadCrumbs
import app.sales.api.SalesApi
import com.android.volley.Response
import com.weldaza.fma.Application
import com.weldaza.fma.R
import com.weldaza.fma.core.feature.analytics.BreadCrumbErrorTypes
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedConnectUserId
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.feature.ftc.FTCContractScreenshotManager
import com.weldaza.fma.feature.ftc.logs.FTCBreadCrumbStatus
import com.weldaza.fma.feature.profile.domain.interactor.PurgePasses
import com.weldaza.fma.model.payment.StripeConfiguration
import com.weldaza.fma.util.POSCache
import com.galrelor.android.api.sales.model.payments.PaymentMethod
import com.galrelor.android.api.sales.model.payments.ServiceFee
import com.galrelor.android.api.sales.model.pos.cart.Cart
import com.galrelor.android.api.sales.model.pos.cart.IntentRequestBody
import com.galrelor.android.api.sales.model.pos.cart.StripeUIPayment
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logs
import payments.StripeSheets
import tracking.ActionStatus
import tracking.EventProperty
import tracking.GuestMapper
import tracking.StatusMapper
import connectuser.ConnectUserId
import java.math.BigDecimal
import java.util.Locale

/**
 * Dependencies come in through the constructor, and every site id is read from the Application
 * session at call time rather than stored.
 */
class PosCheckoutViewModel (
    private val purgePasses: PurgePasses,
    private val getSelectedConnectUserIdUseCase: GetSelectedConnectUserId,
    private val ftcScreenshotManager: FTCContractScreenshotManager
) : ViewModel() {

    /**
     * This is filled in by the launch in init, so it stays null until GetSelectedConnectUserId
     * returns; only this class can set it.
     */
    var userSelection: ConnectUserId? = null
        private set

    /**
     * Both event sources are written with postValue, so background Volley callbacks and the IO
     * coroutine can emit on them; only read-only LiveData is exposed.
     */
    private val stripeConfigEvents = SingleLiveEvent<StripeConfiguration>()
    val stripeConfigLiveData: LiveData<StripeConfiguration> = stripeConfigEvents
    private val completionEvents = SingleLiveEvent<Unit>()
    val completionLiveData: LiveData<Unit> = completionEvents

    /**
     * Keyed by PaymentMethod.name, so a second method with the same name replaces the first; it
     * lives until logAndClearPaymentMethods or onCleared empties it.
     */
    private val paymentMethodsByName = mutableMapOf<String, PaymentMethod>()

    /**
     * These are the metadata keys used to pick values out of a StripeUIPayment template; value
     * returns the key text.
     */
    enum class StripePaymentKeys(private val key: String) {
        ClientSecret("PaymentClientSecret"),
        TestMode("TestMode"),
        PublishableKey("PublishableKey"),
        PaymentIntentId("PaymentIntentId");

        val value: String
            get() = key
    }

    init {
        viewModelScope.launch {
            userSelection = getSelectedConnectUserIdUseCase.execute()
        }
    }

    /**
     * Builds the event parameters from the payment method name plus the cart parameters, then
     * sends one checkout event; a site id that is not numeric becomes null through toIntOrNull.
     */
    private fun trackCheckout(
        cart: Cart,
        paymentMethodName: String,
        region: String,
        status: String
    ) {
        val eventParams = mutableMapOf<EventProperty, Any?>()
        eventParams[AnalyticsConfig.EventParams.paymentMethod] = paymentMethodName
        eventParams.putAll(ScreenAnalytics.cartParams(cart, Application.instance().session.siteId?.toIntOrNull()))

        ScreenAnalytics.logCheckout(
            label = AnalyticsConfig.EventLabels.selectPaymentMethod,
            elementName = AnalyticsConfig.ElementNames.cartCheckout,
            screenType = GuestMapper.map(region),
            location = AnalyticsConfig.Screens.cart.screen,
            action = AnalyticsConfig.ActionEvents.select,
            status = StatusMapper.map(status),
            eventParams = eventParams
        )
    }


    /**
     * A null region is mapped as an empty string.
     */
    fun logCartEvent(cart: Cart, region: String?) {
        ScreenAnalytics.logCartEvent(
            screenName = AnalyticsConfig.Screens.cart,
            elementName = AnalyticsConfig.ElementNames.cartCheckout,
            screenType = GuestMapper.map(region.orEmpty()),
            eventParams = ScreenAnalytics.cartParams(cart, Application.instance().session.siteId?.toIntOrNull())
        )
    }

    fun logFtcBreadCrumb(
        status: FTCBreadCrumbStatus,
        userId: Int?,
        cartId: String?,
        catalogPackageId: Int,
        siteId: String?,
        exception: Exception?
    ) {
        // userId.toString() turns a null id into the text "null" instead of omitting it.
        BreadCrumbs.log(
            action = AnalyticsConfig.ActionEvents.captureScreenshot,
            label = status,
            userId = userId.toString(),
            cartId = cartId,
            packageId = catalogPackageId.toString(),
            siteId = siteId,
            error = exception?.message
        )
    }

    /**
     * Only the first entry of the map is used, and the BigDecimal amounts are ignored; with a null
     * or empty map nothing is stored and the event carries an empty method name.
     */
    fun trackPaymentMethodCheckout(
        cart: Cart,
        paymentMethodMap: Map<PaymentMethod, BigDecimal>?,
        region: String?
    ) {
        // Store payment methods if provided
        paymentMethodMap?.entries?.firstOrNull()?.key?.let { method ->
            paymentMethodsByName[method.name] = method
        }

        // Track using the tracked payment method name
        val selectedMethod = paymentMethodMap?.entries?.firstOrNull()?.key
        // The status is unknown here because the result is reported later by
        // logAndClearPaymentMethods.
        trackCheckout(
            cart = cart,
            paymentMethodName = selectedMethod?.name ?: "",
            region = region ?: "",
            status = ActionStatus.unknown()
        )
    }

    fun purgeCachedPasses() {
        viewModelScope.launch {
            purgePasses.execute()
        }
    }

    /**
     * Returns Pair(first, second), where the second list holds the fees whose taxes compare equal
     * to zero and the first holds the rest; fees missing a description or amount are dropped.
     */
    fun splitServiceFees(serviceFeeList: List<ServiceFee>): Pair<List<ServiceFee>, List<ServiceFee>> {
        val taxableFees = serviceFeeList.filter { it.description != null && it.amount != null }
        val nonTaxableFees = mutableListOf<ServiceFee>()
        val taxFees = mutableListOf<ServiceFee>()

        // compareTo ignores scale, so taxes of 0.00 go to taxFees. Null taxes make the comparison
        // null, which is not 0, so isTaxFree is false and the fee goes to nonTaxableFees, as does
        // a fee with taxes of 1.50.
        taxableFees.forEach { fee -> (fee.taxes?.compareTo(BigDecimal.ZERO) == 0).also { isTaxFree ->
            if (isTaxFree != false) taxFees.add(fee) else nonTaxableFees.add(fee)
        } }

        return Pair(nonTaxableFees, taxFees)
    }

    /**
     * Sends one event per stored method with a success or failure status; clearing afterwards
     * means a second call sends nothing until trackPaymentMethodCheckout records another method.
     */
    fun logAndClearPaymentMethods(cart: Cart, region: String?, success: Boolean) {
        paymentMethodsByName.values.forEach { method ->
            trackCheckout(
                cart,
                method.name,
                region.orEmpty(),
                if (success) ActionStatus.success() else ActionStatus.failure()
            )
        }
        paymentMethodsByName.clear()
    }

    fun selectPaymentMethod(
        posCache: POSCache,
        paymentMethodType: String
    ) {
        // The type match ignores case, so "paynow" matches "PayNow". If nothing matches, the
        // filter is left unchanged.
        posCache.allPaymentMethods
            .find { it.type.lowercase() == paymentMethodType.lowercase() }
            ?.let {
                // The excluded types are set first, and then the matched method is selected.
                posCache.paymentFilter().setExcludedTypes(
                    listOf("CreditCard","GiftCard","ExchangeCard","Account")
                )
                posCache.paymentFilter().setSelectedMethod(it)
            }
    }

    fun cancelPaymentIntent(paymentIntentId: String) {
        // With no site id in the session nothing is sent; a site id that is not numeric makes
        // toInt throw before the launch.
        Application.instance().session.siteId?.let {
            val siteId = it.toInt()
            viewModelScope.launch {
                cancelPaymentIntentOnServer(siteId, paymentIntentId)
            }
        }
    }

    private fun cancelPaymentIntentOnServer(siteId: Int, paymentIntentId: String) {
        // Success and failure are only logged, and the caller gets no result either way.
        SalesApi.cancelPaymentIntent(siteId, paymentIntentId, {
            Logs.tag("PosCheckout").info("Payment intent cancelled: $paymentIntentId")
        }) { error ->
            Logs.error("CancelPaymentIntentFailure", error.toString())
        }
    }

    /**
     * A null userId or orderId is passed on as the text "null", because toString on a nullable
     * value yields that text.
     */
    fun uploadContractConfirmation(
        subscriberId: String,
        contractId: Int,
        userId: Long?,
        cartId: String,
        orderId: Long?
    ) {
        Logs.tag("FTCAuditLogs").info("requestUploadConfirmation called in viewmodel")
        ftcScreenshotManager.uploadConfirmation(
            subscriberId = subscriberId,
            contractId = contractId.toString(),
            userId = userId.toString(),
            cartId = cartId,
            orderId = orderId.toString()
        )
    }

    /**
     * Empties the pending methods so nothing recorded for this screen is reported after the
     * ViewModel ends.
     */
    override fun onCleared() {
        paymentMethodsByName.clear()
        super.onCleared()
    }

    fun fetchStripePaymentKey(
        context: Context,
        selectedUserId: String,
        paymentMethodType: String,
        cart: Cart?,
        userViewModel: UserViewModel?,
    ) {
        // Set to true when any package's contract payment method is an alternate payment;
        // return@forEach only ends the lambda for the current package, and the loop goes on.
        var isForContract = false
        cart?.packages?.forEach {
            it.contractPaymentMethod?.let {cpm ->
                if (cpm.isAlternatePayment) {
                    isForContract = true
                    return@forEach
                }
            }
        }
        // Without a site id the method returns before any request is made, so neither event is
        // posted.
        val siteId =
            Application.instance().session.siteId?.toInt() ?: return

        viewModelScope.launch(Dispatchers.IO) {
            performNetworkCall(context, siteId, selectedUserId, paymentMethodType, isForContract, userViewModel)
        }
    }

    private fun performNetworkCall(
        context: Context,
        siteId: Int,
        selectedUserId: String,
        paymentMethodType: String,
        isForContract: Boolean,
        userViewModel: UserViewModel?,
    ) {
        // Only GooglePay sends a return URL; every other type sends an empty string in the request
        // body.
        val returnUrlParam = if (paymentMethodType == "GooglePay") {
            buildGooglePayUri()
        } else {
            null
        }
        val requestBody = IntentRequestBody(
            isForContract,
            returnUrlParam ?: ""
        )

        // The response is routed by exact, case-sensitive type: GooglePay and the web wallets
        // build their configuration from metadata, and any other type goes to the payment sheet.
        val successListener = Response.Listener<StripeUIPayment> { paymentResponse ->
            when (paymentMethodType) {
                "GooglePay" -> handleGooglePayPayment(paymentResponse)
                "PayNow", "WeChatPay" -> handleWebPayPayment(paymentResponse)
                else -> presentStripePaymentSheet(
                    context,
                    paymentResponse,
                    paymentMethodType,
                    userViewModel,
                    isForContract,
                )
            }
        }

        // On failure, completionEvents fires so observers can end the flow, and the error is
        // logged.
        SalesApi.createStripePayment(siteId, selectedUserId, paymentMethodType, requestBody, successListener) { error ->
            completionEvents.postValue(Unit)
            Logs.error("StripePaymentIntentRetrievalFailure", error.toString())

        }
    }

    fun applyPromotionCodes(
        cart: Cart,
        userId: String,
        onProcessed: (Boolean) -> Unit
    ) {
        // Only discounts whose catalog item type is PromotionCode are sent; a null discount list
        // counts as empty.
        val promotionCodes = cart.discounts
            ?.filter { it.catalogDiscountItem?.discountType == "PromotionCode" }
            .orEmpty()

        val siteId = Application.instance().session.siteId?.toIntOrNull()
            ?: return onProcessed(false)

        // hasFailed and remaining are shared by the callbacks, so onProcessed is called at most
        // once with false, and true is sent only after all requests succeed.
        var hasFailed = false

        // With no promotion codes, success is reported at once. Otherwise success is reported only
        // after every code's request has succeeded.
        if (promotionCodes.isEmpty()) return onProcessed(true)
        // With three codes, each success counts down 3, 2, 1, 0, and true is reported at 0. If the
        // second request fails, false is reported then, and later successes cannot report true.
        var remaining = promotionCodes.size

        // A code is skipped only if a failure has already been recorded when the loop reaches it.
        promotionCodes.forEach { discount ->
            if (hasFailed) return@forEach

            SalesApi.applyPromotion(
                siteId = siteId,
                clientId = userId,
                discountItemId = discount.id,
                successListener = {
                    remaining--
                    if (remaining == 0 && !hasFailed) {
                        onProcessed(true)
                    }
                },
                failureListener = {
                    if (!hasFailed) {
                        hasFailed = true
                        onProcessed(false)
                    }
                }
            )
        }
    }

    fun logCartSummary(cart: Cart, region: String?) {
        ScreenAnalytics.logCartSummary(
            AnalyticsConfig.EventLabels.cartCompleteButton,
            AnalyticsConfig.ElementNames.cartCheckout,
            GuestMapper.map(region.orEmpty()),
            AnalyticsConfig.Screens.cart.screen,
            AnalyticsConfig.ActionEvents.tap,
            ScreenAnalytics.cartParams(cart, Application.instance().session.siteId?.toIntOrNull())
        )
    }

    fun logCheckoutError(
        cart: Cart,
        region: String?,
        studioLocale: Locale,
        errorType: BreadCrumbErrorTypes
    ) {
        // The error type is added to the cart parameters built with the studio's locale before the
        // event is sent.
        val params = ScreenAnalytics.cartParams(
            cart,
            Application.instance().session.siteId?.toIntOrNull(),
            locale = studioLocale
        ).apply {
            put(AnalyticsConfig.EventParams.errorType, errorType.value)
        }

        ScreenAnalytics.logCheckoutError(
            elementName = AnalyticsConfig.ElementNames.cartCheckout,
            screenType = GuestMapper.map(region.orEmpty()),
            location = AnalyticsConfig.Screens.cart.screen,
            params
        )
    }

    private fun handleGooglePayPayment(stripeUIPayment: StripeUIPayment) {
        // The first template's metadata is turned into a map, where a repeated key keeps its last
        // value. A configuration is posted only when the client secret, publishable key and
        // payment intent id are all present; otherwise nothing is emitted.
        stripeUIPayment.templates.firstOrNull()?.let { template ->
            val params = template.metadata.associate { it.key to it.value }
            val clientSecret = params[StripePaymentKeys.ClientSecret.value]
            val storeId = params[StripePaymentKeys.PublishableKey.value]
            val paymentIntentId = params[StripePaymentKeys.PaymentIntentId.value]

            val googlePayConfig = when {
                clientSecret != null && storeId != null && paymentIntentId != null ->
                    StripeConfiguration.GooglePayConfiguration(clientSecret, storeId, paymentIntentId)
                else -> null
            }
            if (googlePayConfig != null) {
                stripeConfigEvents.postValue(googlePayConfig)
            }
        }
    }

    private fun handleWebPayPayment(stripeUIPayment: StripeUIPayment) {
        // This follows the same rules as the Google Pay path, but the result is a web pay
        // configuration; an empty template list emits nothing.
        stripeUIPayment.templates.firstOrNull()?.let { template ->
            val params = template.metadata.associate { it.key to it.value }
            val clientSecret = params[StripePaymentKeys.ClientSecret.value]
            val publishableKey = params[StripePaymentKeys.PublishableKey.value]
            val paymentIntentId = params[StripePaymentKeys.PaymentIntentId.value]

            val webPayConfig = when {
                clientSecret != null && publishableKey != null && paymentIntentId != null ->
                    StripeConfiguration.WebPayConfiguration(clientSecret, publishableKey, paymentIntentId)
                else -> null
            }
            if (webPayConfig != null) {
                stripeConfigEvents.postValue(webPayConfig)
            }
        }
    }

    private fun presentStripePaymentSheet(
        context: Context,
        stripeData: StripeUIPayment,
        paymentMethodType: String,
        userViewModel: UserViewModel?,
        isForContract: Boolean,
    ) {
        // Both values come from the first template, and either is null when its key is absent.
        val clientSecret = stripeData.templates.first().metadata.find { it.key == StripePaymentKeys.ClientSecret.value }?.value
        val publishableKey = stripeData.templates.first().metadata.find { it.key == StripePaymentKeys.PublishableKey.value }?.value
        // The block gets the secret and key from StripeSheets.withKeys, and the key is used to
        // start Stripe's PaymentConfiguration before the sheet is configured.
        StripeSheets.withKeys(clientSecret, publishableKey) { secret, key ->
            PaymentConfiguration.init(context, key)

            // The email is used unless it is null or empty, in which case the phone number is put
            // in the email field; name and phone are sent as empty strings.
            val email = userViewModel?.email?.takeIf { it.isNotEmpty() }
                ?: userViewModel?.phoneNumber
            val billingDetails = PaymentSheet.BillingDetails(
                email = email,
                name = "",
                phone = ""
            )

            // Configure What Data to collect
            val billingDetailsConfig = if(isForContract) PaymentSheet.BillingDetailsCollectionConfiguration(
                email = PaymentSheet.BillingDetailsCollectionConfiguration.CollectionMode.Never,
                attachDefaultsToPaymentMethod = true
            ) else PaymentSheet.BillingDetailsCollectionConfiguration()

            // Builds the stripe SDK theme used for styling
            val appearance = buildPaymentSheetAppearance(context)

            // For contracts, delayed payment methods are allowed and email is never collected,
            // while the default billing details are attached to the payment method.
            val configuration = PaymentSheet.Configuration(
                merchantDisplayName = context.resources.getString(R.string.bma_app_name),
                defaultBillingDetails = billingDetails,
                allowsDelayedPaymentMethods = isForContract,
                appearance = appearance,
                billingDetailsCollectionConfiguration = billingDetailsConfig)
            stripeConfigEvents.postValue(
            StripeConfiguration.StripeGatewayConfiguration(secret, configuration)
            )
        }

    }

    private fun buildPaymentSheetAppearance(context: Context): PaymentSheet.Appearance {
        // Only the light colour set is customised: the first colour comes from an app resource and
        // the others are fixed Color constants.
        return PaymentSheet.Appearance.Builder()
            .colorsLight(
                PaymentSheet.Colors(
                    ContextCompat.getColor(context, R.color.screensBackgroundDarkColor),
                    Color.WHITE,
                    Color.WHITE,
                    Color.BLACK,
                    Color.BLACK,
                    Color.BLACK,
                    Color.BLACK,
                    Color.BLACK,
                    Color.LTGRAY,
                    Color.BLACK,
                    Color.RED))
            .build()
    }


    /**
     * Builds the return URL sent in the request body for GooglePay payments.
     */
    private fun buildGooglePayUri(): String {
        return Uri.Builder()
            .scheme("exampleapp")
            .authority("app.example")
            .appendPath("payment")
            .appendPath("googlepay")
            .build()
            .toString()
    }

}
