/*
 * Drives a checkout screen: it takes a catalog item, package or class selection, loads the payment
 * configuration and a cart for the selected user, and turns each cart update into small per-row
 * states that the UI collects. Cart updates arrive as a LiveData pair of cart and loading flag,
 * and handleCartAndStatusUpdate sends each finished load down the error, authorization, completion
 * or normal-cart path. Two cart backends exist, chosen by the repository's cart service type, and
 * the interactor, view data factory and callbacks are swapped together when that type changes.
 * User actions come in through selectionClicked and the payment-picker methods, and one-off
 * outcomes go out through checkoutEvents. initialize must be called after construction; it starts
 * collecting the selected user, and each user emission reloads the configuration and cart.
 */
package com.weldaza.fma.views.viewmodels

import analytics.AnalyticsTracker
import analytics.AnalyticsValues
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import api.ApiServices
import cart.AddToCartRequest
import app.cart.model.AddPaymentValues
import app.cart.model.AddPromoValues
import app.cart.model.CartInitAction
import app.cart.model.CheckoutResult
import app.cart.model.CurrentCartValues
import cartmodel.CheckoutErrorState
import app.cart.model.CartState
import cart.CheckoutState
import cart.GiftCardLookupResult
import app.cart.model.toCartV2
import app.checkout.cart.CartPaymentItem
import com.weldaza.fma.R
import com.weldaza.fma.core.feature.analytics.BreadCrumbErrorTypes
import com.weldaza.fma.core.feature.analytics.metrics.AdditionalValuesKeys
import com.weldaza.fma.core.feature.analytics.metrics.MetricsName
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.ProductFlags
import com.weldaza.fma.feature.book.classes.toInitials
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.feature.checkout.interfaces.CartDomainInteractor
import com.weldaza.fma.feature.checkout.interfaces.CartRepository
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCallbacks
import com.weldaza.fma.feature.checkout.interfaces.ConnectCartDomainInteractor
import com.weldaza.fma.feature.checkout.interfaces.ConnectCheckoutCallbacks
import com.weldaza.fma.feature.checkout.interfaces.ConsPlatCheckoutCallbacks
import com.weldaza.fma.feature.checkout.interfaces.ConsplatCartDomainInteractor
import com.weldaza.fma.feature.checkout.thirdparty.PayerInfo
import com.weldaza.fma.feature.checkout.thirdparty.ThirdPartyPaymentConfig
import com.weldaza.fma.feature.checkout.thirdparty.ThirdPartyPaymentHandler
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedConnectUserId
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.feature.location.domain.interactor.GetSiteSettings
import com.weldaza.fma.model.LocationMBOSettings
import com.weldaza.fma.util.POSCache
import com.weldaza.fma.util.isZero
import com.weldaza.fma.views.POSSelectPaymentsActivity
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration
import com.galrelor.android.api.sales.model.payments.PaymentMethod
import com.galrelor.android.api.sales.model.pos.cart.Cart
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem
import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage
import com.galrelor.connect.utils.POSPaymentUtils
import consplat.guestName
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.launch
import mapper.CheckoutViewModelFactory
import mapper.ConnectCartMapper
import app.checkout.cart.ConsPlatCartMapper
import metrics.MetricsTracker
import kotlinx.coroutines.flow.first
import org.koin.java.KoinJavaComponent
import payments.primaryPaymentMethod
import android.util.Log
import tracking.CheckoutEventType
import util.safeLet
import java.math.BigDecimal
import java.text.NumberFormat

class CheckoutViewModel(
    private val getSiteSettings: GetSiteSettings,
    private val getSelectedConnectUserId: GetSelectedConnectUserId,
    private val thirdPartyPaymentHandler: ThirdPartyPaymentHandler,
    private val applicationContext: Application
) : ViewModel() {

    /**
     * Flips to true in ensureCheckoutStarted, so the checkout-opened event is tracked for the
     * first cart response only.
     */
    private var initialized: Boolean = false

    /**
     * Filled asynchronously by initializePaymentConfigurationAndCart once the payment
     * configuration request returns; it stays null until then, and updateUsingFee treats null as
     * non-inclusive pricing.
     */
    var paymentConfiguration: PaymentConfiguration? = null
        private set

    private var catalogItem: CatalogItem? = null
    private var catalogPackage: CatalogPackage? = null
    /**
     * The selection passed to initialize. It drives the item type for carting and analytics, the
     * display name, the line items and the ConsPlat contract details.
     */
    private var appointmentState: CheckoutSelection? = null
    private var userIdentityState: FamilyAccountUser? = null
    private var cartResponseType: CartState.CartResponseType? = null
    private var localeCode: String? = null
    private var locationId: String? = null
    private lateinit var viewDataFactory: CheckoutViewModelFactory
    private var checkoutCallbacks: CheckoutCallbacks? = null
    /**
     * Snapshot taken by refreshPaymentMethodSelection; reportPaymentResult compares the cart's
     * primary method against it to decide whether a payment method change is tracked.
     */
    private var selectedPaymentMethod: PaymentMethod? = null
    /**
     * True when the last snapshot found no primary method, so any method that appears afterwards
     * counts as a change.
     */
    private var hasNoPaymentMethod: Boolean = false
    /** The cache the payment picker last opened with; it holds the method picked there. */
    private var selectPaymentsCache: POSCache? = null

    /**
     * Marks a submitted checkout. The Back action returns early while it is active. runCheckout
     * sets a plain Job that the next finished load completes, and the third-party path stores the
     * handler's job instead.
     */
    @Volatile
    private var checkoutJob: Job? = null

    /**
     * Each row of the screen has its own state flow; all of them are merged into checkoutStateFlow
     * below, so the UI sees one stream of row updates.
     */
    private val summaryState = MutableStateFlow(CheckoutState.Summary())
    private val giftCardState = MutableStateFlow(CheckoutState.GiftCard())
    private val accountCreditState = MutableStateFlow(CheckoutState.AccountCredit())
    private val billingState = MutableStateFlow(CheckoutState.Billing(isAccountCreditApplied = true))
    private val totalsState = MutableStateFlow(CheckoutState.Taxes())
    private val lineItemsState = MutableStateFlow(CheckoutState.LineItems())
    private val guestState = MutableStateFlow(CheckoutState.Guest())
    private val checkoutStatusState = MutableStateFlow<CheckoutState.CheckoutStatus>(CheckoutState.CheckoutStatus.Idle())
    /**
     * Plain shared flow with no replay: item details are emitted as events, and an emission made
     * while nobody collects is dropped.
     */
    private val itemDetailsEvents = MutableSharedFlow<CheckoutState.ItemDetails>()
    private val paymentState = MutableStateFlow(CheckoutState.PaymentState())

    /**
     * Upstream collection starts with the first subscriber and stops as soon as the last one
     * leaves (timeout 0). While it runs, every state flow contributes its current value and each
     * later change, and the item details events pass through as they come.
     */
    private val checkoutStateFlow: SharedFlow<CheckoutState> = merge<CheckoutState>(
        summaryState,
        giftCardState,
        accountCreditState,
        billingState,
        totalsState,
        lineItemsState,
        guestState,
        checkoutStatusState,
        itemDetailsEvents,
        paymentState
    ).shareIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(0)
    )

    /**
     * Separate stream of the billing row only, shared on the same start and stop rule as
     * checkoutStateFlow.
     */
    private val billingFlow: SharedFlow<CheckoutState.Billing> = billingState
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed(0))

    /**
     * Starts true so the screen shows loading until the first cart update arrives;
     * handleCartAndStatusUpdate mirrors the repository's loading flag into it.
     */
    private val isLoadingFlow = MutableStateFlow(true)
    private val isLoadingState: StateFlow<Boolean> = isLoadingFlow.asStateFlow()

    /**
     * One-off outcomes such as completion, failure or a required payment method. There is no
     * replay, so events emitted while no collector is attached are lost.
     */
    private val checkoutEvents: MutableSharedFlow<CheckoutEvent> = MutableSharedFlow()
    private val checkoutEventFlow: SharedFlow<CheckoutEvent> = checkoutEvents.asSharedFlow()

    private val cartServiceInteractor: CartRepository by KoinJavaComponent.inject(CartRepository::class.java)

    /**
     * Read once at construction from the application session; null when the session has no site
     * id, and a non-numeric id throws here.
     */
    private val siteId: Int? = com.weldaza.fma.Application.getInstance()
        .session
        .siteId
        ?.toInt()

    private val siteLocation = com.weldaza.fma.Application.getInstance()
        .session

    private val userViewModel: UserViewModel by KoinJavaComponent.inject(UserViewModel::class.java)

    /**
     * Starts as the Connect interactor. switchServiceType and the ConsPlat cart path replace it,
     * and handleCartAndStatusUpdate compares its service type against the repository's to detect a
     * switch.
     */
    private var checkoutInteractor: CartDomainInteractor = ConnectCartDomainInteractor()

    /**
     * Cached copies of the three row states whose support flag follows the loading state. Entries
     * are only ever replaced by the same type, so each type is always found by indexOfFirst.
     */
    private val paymentItems = mutableListOf<CheckoutState.Item>(
        CheckoutState.Summary(),
        CheckoutState.GiftCard(),
        CheckoutState.AccountCredit()
    )

    /**
     * Registered with observeForever in init and removed in onCleared. It is not bound to a
     * lifecycle, so it must be removed or it would keep the ViewModel alive.
     */
    private val cartObserver: Observer<Pair<CartState?, Boolean>> =
        Observer { cartAndStatus ->
            handleCartAndStatusUpdate(cartAndStatus)
        }

    /**
     * The repository's cart-and-loading pair without its initial dispatch; see ignoreFirst.
     */
    private val cartAndStatusSource = cartServiceInteractor.cartAndStatus.ignoreFirst()

    /**
     * zip pairs the n-th user emission with the n-th loaded-flag emission, so a pair is produced
     * only once both LiveData have emitted again.
     */
    private val userFlow: Flow<Pair<FamilyAccountUser?, Boolean>> =
        userViewModel.getSelectedUser().asFlow()
            .zip(userViewModel.isUserLoaded().asFlow()) { user, isLoaded ->
                user to isLoaded
            }

    private val currencyFormatter: NumberFormat = POSPaymentUtils.getCurrencyFormatter()

    init {
        // Registers the third-party payment callbacks before any cart update can arrive.
        configureAPMs()
        // The view data factory must exist before the observer below can deliver a cart, because
        // every row update goes through it.
        ensureViewDataFactory()
        cartAndStatusSource.observeForever(cartObserver)
        viewModelScope.launch {
            // Only the first site-settings value is taken; the locale code feeds the callbacks
            // built next.
            localeCode = getSiteSettings.execute().first().localeCode
            getSelectedConnectUserId.execute().let {
                // The selected-user call's result is not used; this step only builds or refreshes
                // checkoutCallbacks once the locale is known.
                createCheckoutInteractor()
            }
        }
    }

    /**
     * Shows the guest row with the guest's name and initials taken from a ConsPlat cart.
     */
    private fun applyGuestName(guestName: String) {
        guestState.update {
            CheckoutState.Guest(
                iconUri = null,
                guestName = guestName,
                guestInitials = toInitials(guestName),
                isShowingGuest = true
            )
        }
    }

    /**
     * Builds the guest row from the selected account user; isShowingGuest is left at its default
     * here, unlike applyGuestName.
     */
    private fun applyUserIdentity(userIdentityState: FamilyAccountUser?) {
        guestState.update {
            CheckoutState.Guest(
                iconUri = userIdentityState?.avatarUrl?.let { Uri.parse(it) },
                guestName = userIdentityState?.name,
                guestInitials = userIdentityState?.initials
            )
        }
    }

    /**
     * Reads the cart from the cartResponseType field, not from the parameter, so nothing is
     * tracked unless the last stored response is a Connect cart.
     */
    private fun reportPaymentResult(cartResponse: CartState.CartResponseType?, success: Boolean) {
        val connectCart = when (cartResponseType) {
            is CartState.ConnectCartResponse -> (cartResponseType as CartState.ConnectCartResponse).cart
            else -> null
        }

        connectCart?.let {
            val checkoutPaymentMethod =
                it.primaryPaymentMethod()?.let { method ->
                    when {
                        // A method is tracked when it differs from the snapshot or when the
                        // snapshot had none. For example, snapshot Visa and primary Visa means no
                        // event; snapshot Visa and primary Amex means the Amex change is tracked.
                        method != selectedPaymentMethod || hasNoPaymentMethod -> method
                        else -> null
                    }
                }

            checkoutPaymentMethod?.let {
                // The parameter is passed on when given, otherwise the stored response.
                checkoutCallbacks?.trackPaymentMethod(
                    response = cartResponse ?: cartResponseType,
                    paymentText = it.name,
                    paymentType = if (success)
                        CheckoutEventType.SUCCESS
                    else
                        CheckoutEventType.FAILURE
                )
            }
        }
    }

    /**
     * Applies the available gift card balance to the cart.
     */
    private fun applyGiftCardBalance() {
        // The shown gift card amount is only refreshed when the interactor reports no balance due;
        // the gift card is applied in either case.
        if (checkoutInteractor.hasNoBalanceDue()) {
            // The comparison uses BigDecimal equality, which also compares scale, so only a zero
            // with scale 0 turns into a null amount.
            val giftCardAmount =
                checkoutInteractor.getPaymentTotal("GiftCard").takeIf { it != BigDecimal.ZERO }

            giftCardState.update {
                CheckoutState.GiftCard(
                    currencyAmount = giftCardAmount?.let { currencyFormatter.format(it) },
                    isGiftCardApplied = true
                )
            }
        }
        // Runs whether or not the row was updated above; the resulting cart update comes back
        // through the cart observer.
        checkoutInteractor.applyGiftCard()
    }

    /**
     * Refreshes the row states for a finished cart. Connect carts rebuild their payment rows from
     * the cart's payment list, while V2 carts rebuild them in updateTaxState.
     */
    private fun updateCartDependentFlows(cartResponse: CartState) {
        when (cartResponse) {
            is CartState.ConnectCartResponse -> {
                applyCartPayments(cartResponse.cart.payments.orEmpty())
                updateUsingFee(cartResponse)
                updateCartTotals(cartResponse)
                checkoutStatusState.update {
                    viewDataFactory.createCheckoutStatus(cartResponse)
                }
            }

            is CartState.CartV2Response -> {
                // Contract details are only built for a ConsPlat class selection, and only when
                // the current factory is the ConsPlat mapper.
                if (appointmentState != null && appointmentState?.consplatCartStartedValues != null) {
                    (viewDataFactory as? ConsPlatCartMapper)
                        ?.createContractItemDetails(cartResponse, applicationContext)
                        ?.let {
                            // emit suspends, so it is launched here instead of being called from
                            // this non-suspending update.
                            viewModelScope.launch {
                                itemDetailsEvents.emit(it)
                            }
                        }
                }
                // Fees and totals are updated before the tax and payment rows, and the checkout
                // status comes last so it reflects the same response.
                updateUsingFee(cartResponse)
                updateCartTotals(cartResponse)
                updateTaxState(cartResponse)
                checkoutStatusState.update {
                    viewDataFactory.createCheckoutStatus(cartResponse)
                }
            }

            is CartState.ErrorResponse -> Unit
            else -> Log.d("CheckoutViewModel", "CartResponseType not handled in updateCartDependentFlows: $cartResponse")
        }
    }

    /**
     * A selected APM type starting with GooglePay, in any case, gets the complete-purchase label;
     * no APM or any other type gets the pay-now label.
     */
    private fun updatePaymentButtonLabel() {
        val resId =
            when {
                checkoutInteractor.getSelectedApmType()?.startsWith("GooglePay", ignoreCase = true) == true ->
                    R.string.sale_checkout_complete_purchase
                else -> R.string.sale_pay_now
            }

        // Replaces the whole payment state, so any other field falls back to its default.
        paymentState.update {
            CheckoutState.PaymentState(
                payText = resId
            )
        }
    }

    /**
     * Sets all the payment methods being used on the right rhs item
     *
     * @param cartPayments Payment data from cart
     */
    private fun applyCartPayments(cartPayments: List<com.galrelor.android.api.sales.model.payments.CartPaymentItem>) {
        // While the interactor is loading, the balance and summary rows are marked unsupported.
        val itemsSupported = !checkoutInteractor.isLoading()

        // The first list holds payments whose method is set and is not a gift card; gift cards and
        // payments without a method go to the second list.
        val (cardPayments, giftCards) = cartPayments.partition {
            it.paymentMethod != null && !it.paymentMethod.isGiftCard
        }

        // For example, two gift cards of 10.00 and 5.50 sum to 15.50. A missing amount counts as
        // zero, and an empty list sums to a zero that equals BigDecimal.ZERO, which leaves the
        // gift card row unchanged.
        val giftCardSum = giftCards
            .filter { it.paymentMethod != null }
            .fold(BigDecimal.valueOf(0)) { summedValues, item ->
                summedValues.add(item.amount ?: BigDecimal.ZERO)
            }
            .takeIf { it != BigDecimal.ZERO }

        giftCardSum?.let { amount ->
            giftCardState.update {
                CheckoutState.GiftCard(
                    currencyAmount = currencyFormatter.format(amount),
                    isGiftCardApplied = false,
                    isSupported = itemsSupported
                )
            }
        }

        // credit cards / APM / accounts
        cardPayments.filter { it.paymentMethod != null }.forEach {
            when {
                // Each card or APM payment replaces the billing row, so with several such payments
                // the last one in the list is shown.
                it.paymentMethod!!.isCreditCard || it.paymentMethod!!.isAlternatePayment -> {
                    billingState.update { _ ->
                        viewDataFactory.createPaymentMethodRow(CartPaymentItem.ConnectPayment(it))
                    }
                }

                // An account payment shows its amount as the account credit row, marked not
                // applied.
                it.paymentMethod!!.isAccount -> {
                    accountCreditState.update { _ ->
                        CheckoutState.AccountCredit(
                            itemId = it.paymentMethod!!.paymentMethodTypeId.toString(),
                            currencyAmount = currencyFormatter.format(it.amount),
                            isAccountCreditApplied = false,
                            isSupported = itemsSupported
                        )
                    }
                }
            }
        }

        // With no card payment, the billing row is supported only when the balances do not cover
        // the total and the interactor reports no balance due; when the balances cover it, the
        // billing row is disabled.
        if (!checkoutInteractor.hasCardPayment()) {
            when {
                !checkoutInteractor.isCoveredByBalances() -> {
                    billingState.update {
                        CheckoutState.Billing(
                            isAccountCreditApplied = checkoutInteractor.hasNoBalanceDue(),
                            isSupported = checkoutInteractor.hasNoBalanceDue()
                        )
                    }
                }

                else -> {
                    billingState.update {
                        CheckoutState.Billing(
                            isSupported = false
                        )
                    }
                }
            }
        }

        updatePaymentButtonLabel()

        // applyGiftCardBalanceFor marks the rows applied, so the two blocks below then skip those
        // rows.
        if (checkoutInteractor.shouldShowBalances()) {
            applyGiftCardBalanceFor()
        }

        // Only when neither the row state nor the interactor has account credit applied is the
        // available account total shown and marked applied; the paymentItems cache is updated too,
        // so updateItemsSupported compares against the new value.
        accountCreditState.value
            .takeUnless { it.isAccountCreditApplied }
            ?.takeUnless { checkoutInteractor.isAccountCreditApplied() }
            ?.let { accountCredit ->
                val updatedAccountCredit = accountCredit.copy(
                    currencyAmount = formatAvailableAmount("Account"),
                    isAccountCreditApplied = true
                )
                paymentItems[paymentItems.indexOfFirst { it is CheckoutState.AccountCredit }] = updatedAccountCredit
                accountCreditState.update { updatedAccountCredit }
            }

        // Same rule as the account credit block, for the gift card's available total.
        giftCardState.value
            .takeUnless { it.isGiftCardApplied }
            ?.takeUnless { checkoutInteractor.isGiftCardApplied() }
            ?.let { giftCard ->
                val updatedGiftCard = giftCard.copy(
                    currencyAmount = formatAvailableAmount("GiftCard"),
                    isGiftCardApplied = true
                )
                paymentItems[paymentItems.indexOfFirst { it is CheckoutState.GiftCard }] = updatedGiftCard
                giftCardState.update { updatedGiftCard }
            }

        // Runs last so the support flag is applied on top of the rows written above.
        updateItemsSupported(itemsSupported)
    }

    /**
     * The method is added to the configuration and, for the Connect interactor only, to the
     * interactor as well.
     */
    private fun addPaymentMethodToConfig(paymentMethod: PaymentMethod) {
        // updated configuration with current data
        paymentConfiguration?.addPaymentMethod(paymentMethod)
        (checkoutInteractor as? ConnectCartDomainInteractor)?.addPaymentMethod(paymentMethod)
    }

    /**
     * Payment, gift card and account credit rows for V2 carts; a response that does not convert to
     * a V2 cart changes nothing.
     */
    private fun updateTaxState(cartResponse: CartState) {
        val cartV2 = cartResponse.toCartV2()
            ?: return

        val itemsSupported = !checkoutInteractor.isLoading()

        // A V2 cart with selected methods shows them as the billing row. Otherwise billing is
        // enabled only for a positive balance due: 12.50 gives true, while 0 or a missing total
        // gives false.
        if (cartV2.selectedPaymentMethods.isNotEmpty()) {
            billingState.update {
                viewDataFactory.createPaymentMethodRow(
                    CartPaymentItem.WithCart(cartV2)
                )
            }
        } else {
            billingState.update {
                CheckoutState.Billing(
                    isAccountCreditApplied = (cartV2.totals?.balanceDue?.toDouble() ?: 0.0) > 0.0,
                    isSupported = (cartV2.totals?.balanceDue?.toDouble() ?: 0.0) > 0.0
                )
            }
        }

        updatePaymentButtonLabel()

        giftCardState.update {
            viewDataFactory.createGiftCard(cartResponse).copy(
                isSupported = itemsSupported
            )
        }

        // The factory may return no account credit row, and the current row is then kept.
        viewDataFactory.createAccountCredit(cartResponse)?.let {
            accountCreditState.update { _ ->
                it.copy(
                    isSupported = itemsSupported
                )
            }
        }
    }

    /**
     * Callbacks are built before the opened event is tracked, so the event has a receiver on the
     * first response.
     */
    private fun ensureCheckoutStarted() {
        if (!initialized) {
            createCheckoutInteractor()
            checkoutCallbacks?.trackCheckoutOpened(cartResponseType)
            initialized = true
        }
    }

    /**
     * A null summary from the factory keeps the previous summary.
     */
    private fun updateCartTotals(cartResponse: CartState) {
        val summary = viewDataFactory.createSummary(cartResponse) ?: return
        summaryState.update { summary }
    }

    /**
     * Despite the state it is named after, this only logs breadcrumbs: for a Connect cart with
     * service fees, one when the fee flag is off and one when the total is negative. Both can be
     * logged for the same cart.
     */
    private fun updateSummaryState(response: CartState.CartResponseType) {
        val cart = (response as? CartState.ConnectCartResponse)?.cart

        if (cart?.serviceFees?.isNotEmpty() == true) {
            if (!DevelopmentFlags.ENABLE_SERVICE_FEE_LOGIC.isEnabled()) {
                checkoutCallbacks?.logBreadCrumb(
                    cartResponse = cartResponseType,
                    breadCrumbErrorTypes = BreadCrumbErrorTypes.SERVICE_FEE_DISABLED
                )
            }

            if (cart?.total?.let { it < 0.0 } == true) {
                checkoutCallbacks?.logBreadCrumb(
                    cartResponse = cartResponseType,
                    breadCrumbErrorTypes = BreadCrumbErrorTypes.NEGATIVE_CART_TOTAL
                )
            }
        }
    }

    /**
     * Rebuilds the line items for the selection's checkout type.
     */
    private fun updateBillingState(cartResponse: CartState) {
        val items = viewDataFactory.createLineItems(appointmentState?.checkoutType, cartResponse)

        lineItemsState.update { items }
    }

    /**
     * With callbacks already present, the current locale, location, item type and site are pushed
     * into them. Otherwise callbacks are built for the current service type, and any other type
     * leaves them null.
     */
    private fun createCheckoutInteractor() {
        checkoutCallbacks?.let { interactor ->
            interactor.setLocale(localeCode?.let {
                LocationMBOSettings.getLocale(
                    it
                )
            })
            // toInt on a location id that is not a number would throw here.
            interactor.setLocationId(locationId?.let { it.toInt() })
            interactor.setItemType(appointmentState?.type)
            interactor.setSiteId(siteId)
        } ?: run {
            var repository: CheckoutCallbacks? = null

            when (cartServiceInteractor.getCartServiceType()) {
                CartServiceType.CONNECT -> {
                    repository = ConnectCheckoutCallbacks(
                        localeCode?.let {
                            LocationMBOSettings.getLocale(
                                it
                            )
                        },
                        locationId?.let { it.toInt() },
                        appointmentState?.type,
                        siteId
                    )
                }

                CartServiceType.CONS_PLAT -> {
                    repository = ConsPlatCheckoutCallbacks(
                        localeCode?.let {
                            LocationMBOSettings.getLocale(
                                it
                            )
                        },
                        locationId?.let { it.toInt() },
                        appointmentState?.type,
                        siteId
                    )
                }

                else -> {
                    // ignore
                }
            }
            checkoutCallbacks = repository
        }
    }

    /**
     * Only rows whose cached flag differs are written; the new state and the cache entry are set
     * in the same update so they stay equal.
     */
    private fun updateItemsSupported(isSupported: Boolean) {
        paymentItems.forEachIndexed { index, item ->
            if (item.isSupported != isSupported) {
                when (item) {
                    is CheckoutState.Summary -> {
                        summaryState.update { current ->
                            current.copy(isSupported = isSupported).also { updatedSummary ->
                                paymentItems[index] = updatedSummary
                            }
                        }
                    }

                    is CheckoutState.GiftCard -> {
                        giftCardState.update { current ->
                            current.copy(isSupported = isSupported).also { updatedGiftCard ->
                                paymentItems[index] = updatedGiftCard
                            }
                        }
                    }

                    is CheckoutState.AccountCredit -> {
                        accountCreditState.update { current ->
                            current.copy(isSupported = isSupported).also { updatedAccountCredit ->
                                paymentItems[index] = updatedAccountCredit
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This is intended to get all balances for gift card & account credit
     *
     */
    private fun applyGiftCardBalanceFor() {
        // Shows the available gift card total when neither the interactor nor the row has it
        // applied, then marks the row applied.
        if (!checkoutInteractor.isGiftCardApplied() &&
            !giftCardState.value.isGiftCardApplied
        ) {
            val giftCardValue = formatAvailableAmount("GiftCard")
            giftCardState.update {
                it.copy(currencyAmount = giftCardValue, isGiftCardApplied = true)
            }
        }

        // Same rule for account credit.
        if (!checkoutInteractor.isAccountCreditApplied() &&
            !accountCreditState.value.isAccountCreditApplied
        ) {
            val accountCreditValue = formatAvailableAmount("Account")
            accountCreditState.update {
                it.copy(currencyAmount = accountCreditValue, isAccountCreditApplied = true)
            }
        }
    }

    /**
     * Builds the fee and tax rows; tax-inclusive pricing counts as off until the payment
     * configuration has loaded.
     */
    private fun updateUsingFee(cartResponse: CartState) {
        val fees = viewDataFactory.createTaxes(
            cartResponse,
            paymentConfiguration?.isTaxInclusivePricing ?: false
        )

        totalsState.update { fees }
    }

    /**
     * Switches the interactor, view data factory and callbacks to the current cart service type.
     */
    private fun switchServiceType() {
        // Its result is unused; the branch below queries the service type again.
        cartServiceInteractor.getCartServiceType()

        // All three collaborators are replaced together so the interactor, mapper and callbacks
        // always belong to the same backend. Any other type keeps the current ones but still sets
        // the item name.
        when (cartServiceInteractor.getCartServiceType()) {
            CartServiceType.CONNECT -> {
                checkoutInteractor = ConnectCartDomainInteractor()
                viewDataFactory = ConnectCartMapper()
                checkoutCallbacks = ConnectCheckoutCallbacks(
                    localeCode?.let { LocationMBOSettings.getLocale(it) },
                    locationId?.toInt(),
                    appointmentState?.type,
                    siteId
                )
            }

            CartServiceType.CONS_PLAT -> {
                checkoutInteractor = ConsplatCartDomainInteractor()
                viewDataFactory = ConsPlatCartMapper()
                checkoutCallbacks = ConsPlatCheckoutCallbacks(
                    localeCode?.let { LocationMBOSettings.getLocale(it) },
                    locationId?.toInt(),
                    appointmentState?.type,
                    siteId
                )
            }

            else -> {
                // ignore
            }
        }
        viewDataFactory.setItemName(getCartDisplayName())
    }

    /**
     * A factory is built when none exists yet or when the repository's backend no longer matches
     * the factory's.
     */
    private fun ensureViewDataFactory() {
        val serviceType = cartServiceInteractor.getCartServiceType()
        when {
            !::viewDataFactory.isInitialized -> createViewDataFactory()
            else ->
                if (serviceType != viewDataFactory.getCartServiceType()) createViewDataFactory()
        }
    }

    /**
     * For a service type other than the two backends it returns without assigning, so an existing
     * factory stays and an uninitialized one stays uninitialized.
     */
    private fun createViewDataFactory() {
        val viewFactory: CheckoutViewModelFactory = when (cartServiceInteractor.getCartServiceType()) {
            CartServiceType.CONNECT -> {
                ConnectCartMapper()
            }

            CartServiceType.CONS_PLAT -> {
                ConsPlatCartMapper()
            }

            else -> {
                return
            }
        }
        viewDataFactory = viewFactory
        viewFactory.setItemName(getCartDisplayName())
    }

    /**
     * Drops any running checkout-related timing without reporting it; used on error, unsupported
     * and unknown responses.
     */
    private fun cancelCheckoutMetrics() {
        listOf(
            MetricsName.OPEN_CHECKOUT_REQUEST,
            MetricsName.CHANGE_PAYMENT_METHOD,
            MetricsName.ADD_GC,
            MetricsName.ADD_PROMO_CODE,
            MetricsName.CHECKOUT_STANDARD,
            MetricsName.CHECKOUT_APM
        ).forEach {
            MetricsTracker.cancel(it)
        }
    }

    /**
     * Arguments are passed by position, and the handler decides when each runs: run the checkout,
     * track a cancel, track a failure, show a failed status with its message or the APM's name,
     * and ask for a payment method.
     */
    private fun configureAPMs() {
        thirdPartyPaymentHandler.configure(
            viewModelScope,
            { runCheckout() },
            { _ ->
                checkoutCallbacks?.trackCheckout(
                    checkoutType = CheckoutEventType.CANCELLED,
                    response = cartResponseType
                )
            },
            { _ ->
                checkoutCallbacks?.trackCheckout(
                    checkoutType = CheckoutEventType.FAILURE,
                    response = cartResponseType
                )
            },
            { errorRes, message ->
                checkoutStatusState.update {
                    CheckoutState.CheckoutStatus.Failed(errorRes, message ?: checkoutInteractor.getApmName())
                }
            },
            {
                viewModelScope.launch {
                    checkoutEvents.emit(CheckoutEvent.PaymentMethodRequired)
                }
            },
            siteId
        )
    }

    /**
     * Only GiftCard and Account are looked up and formatted with the currency formatter; any other
     * type skips the lookup.
     */
    private fun formatAvailableAmount(paymentType: String): String {
        var giftCardValue = ""
        if (listOf("GiftCard", "Account").any { it == paymentType }) {
            val availableAmount = checkoutInteractor.getPaymentTotal(paymentType)
            giftCardValue = currencyFormatter.format(availableAmount)
        }
        return giftCardValue
    }

    /**
     * Takes the first that is set: appointment session type, then class type, then class schedule
     * description.
     */
    private fun getCartDisplayName() = when {
        appointmentState?.appointment != null -> appointmentState?.appointment?.sessionType?.name
        appointmentState?.classTypeObject != null -> appointmentState?.classTypeObject?.name
        appointmentState?.classSchedule != null -> appointmentState?.classSchedule?.classDescription?.name
        else -> null
    }

    /**
     * Builds a factory the same way as createViewDataFactory; the response is not read.
     */
    private fun createViewDataFactoryForCart(cartResponse: CartState) {
        val viewFactory: CheckoutViewModelFactory = when (cartServiceInteractor.getCartServiceType()) {
            CartServiceType.CONNECT -> {
                ConnectCartMapper()
            }

            CartServiceType.CONS_PLAT -> {
                ConsPlatCartMapper()
            }

            else -> {
                return
            }
        }
        viewDataFactory = viewFactory
        viewFactory.setItemName(getCartDisplayName())
    }

    /**
     * Same check as ensureViewDataFactory, used on every normal cart response so a backend switch
     * rebuilds the mapper before rows are built.
     */
    private fun ensureViewDataFactoryFor(cartResponse: CartState) {
        val serviceType = cartServiceInteractor.getCartServiceType()
        when {
            !::viewDataFactory.isInitialized -> createViewDataFactoryForCart(cartResponse)
            else ->
                if (serviceType != viewDataFactory.getCartServiceType()) createViewDataFactoryForCart(cartResponse)
        }
    }

    /**
     * Single entry point for cart updates from the repository. It runs only on finished loads and
     * routes the response to the error, authorization, completion, unsupported or normal-cart
     * path.
     */
    private fun handleCartAndStatusUpdate(
        cartAndStatus: Pair<CartState?, Boolean>
    ) {
        // The loading flag is published even for loads still in progress, which then stop here.
        isLoadingFlow.update {
            cartAndStatus.second
        }
        if (cartAndStatus.second) return
        // A finished load ends a submitted checkout, so Pay can be tapped again.
        (checkoutJob as? CompletableJob)?.complete()

        // The backend is switched before the response is read, so it is handled by the matching
        // interactor and mapper.
        if (cartServiceInteractor.getCartServiceType() != checkoutInteractor.getServiceType()) {
            switchServiceType()
        }

        // A finished load without a cart only clears loading and the in-flight checkout.
        val cartResponse = cartAndStatus.first ?: return

        (cartResponse as? CartState.CartResponseType)?.let {
            // Kept for later calls such as runCheckout, tracking, the Back action and
            // getCartDisplayNameOrNull.
            cartResponseType = it
        }

        // Branches are tested in order, so each earlier type is handled by its own branch even if
        // it also matches CartResponseType.
        when (cartResponse) {
            is CartState.CallbackCartResponse -> {
                viewModelScope.launch {
                    checkoutEvents.emit(
                        CheckoutEvent.CheckoutCompleted
                    )
                }
                // Stops any running checkout metric and records it as completed.
                requireCheckoutEnabledAfterThirdPartyPayment(true)
            }

            is CartState.ErrorResponse -> {
                // Failure is reported against the stored response, which this error does not
                // replace unless it is itself a response type.
                reportPaymentResult(
                    cartResponseType,
                    false
                )
                cancelCheckoutMetrics()
                // Only a checkout error provides raw error text for tracking, built as the status
                // key, a colon and the error.
                var error: String? = null
                when (val serviceResponse = cartResponse.error) {
                    is CheckoutResult.CheckoutError -> {
                        error = when (val reason = serviceResponse.cartState) {
                            is CheckoutErrorState.Error ->
                                reason.status?.key + ": " + reason.error
                        }
                        viewModelScope.launch {
                            checkoutEvents.emit(
                                CheckoutEvent.CheckoutFailed(cartResponse)
                            )
                        }
                    }

                    is CheckoutResult.GiftCardError -> {
                        viewModelScope.launch {
                            checkoutEvents.emit(
                                CheckoutEvent.GenericError(cartResponse)
                            )
                        }
                    }

                    else -> viewModelScope.launch {
                        checkoutEvents.emit(
                            CheckoutEvent.GenericError(cartResponse)
                        )
                    }
                }
                checkoutCallbacks?.trackCheckout(
                    checkoutType = CheckoutEventType.FAILURE,
                    serverErrorRawResponse = error,
                    response = cartResponseType
                )
            }

            // The payment waits on the member's authorization: its page is shown, and the
            // checkout resumes when they come back (onAuthorizationReturned).
            is CartState.AuthorizationChallenged -> cartResponse.authorizationUrl?.let { url ->
                viewModelScope.launch {
                    checkoutEvents.emit(CheckoutEvent.AuthorizationRequired(url))
                }
            }

            is CartState.Unsupported -> {
                // Pending metrics are discarded; the event is only sent when the response carries
                // a reason.
                cancelCheckoutMetrics()
                cartResponse.reason?.let {
                    viewModelScope.launch {
                        checkoutEvents.emit(
                            CheckoutEvent.UnsupportedCart(it)
                        )
                    }
                }
            }

            is CartState.CartResponseType -> {
                // Order matters here: callbacks must exist before the metric stop, the factory
                // must match the backend before any row is built, and the guest name from a V2
                // cart overrides the user identity row.
                updateSummaryState(cartResponse)
                reportPaymentResult(cartResponse, true)
                ensureCheckoutStarted()
                // Called with checkoutCompleted false, so a checkout metric stopped here records
                // no success.
                requireCheckoutEnabledAfterThirdPartyPayment()
                ensureViewDataFactoryFor(cartResponse)
                updateCartDependentFlows(cartResponse)
                updateBillingState(cartResponse)
                cartResponse.toCartV2()
                    ?.guestName()
                    ?.let { applyGuestName(it) }
            }

            else -> cancelCheckoutMetrics()
        }
    }

    /**
     * Every user pair, including ones where loading has not finished, updates the identity and
     * guest row and reloads the configuration and cart.
     */
    private fun handleSelectedUserUpdate() {
        viewModelScope.launch {
            userFlow.collect { (user, _) ->
                userIdentityState = user
                applyUserIdentity(user)
                initializePaymentConfigurationAndCart()
            }
        }
    }

    // The source already holds a value when it is added, so that first dispatch is skipped.
    private fun <T> LiveData<T>.ignoreFirst(): MutableLiveData<T> {
        // The mediator observes the source only while it has an active observer, and the
        // observeForever in init keeps it active.
        val out = MediatorLiveData<T>()
        var first = true
        out.addSource(this) { value ->
            if (first) {
                first = false
                return@addSource
            }
            out.value = value
        }
        return out
    }

    /**
     * Any running metric is stopped as completed before the APM timing starts, and the returned
     * job is stored as the in-flight checkout.
     */
    private fun startThirdPartyPayment(
        config: ThirdPartyPaymentConfig
    ): Job {
        requireCheckoutEnabledAfterThirdPartyPayment(true)
        if (DevelopmentFlags.PERFORMANCE_METRICS_INTRODUCTION.isEnabled()) {
            MetricsTracker.startTracking(System.currentTimeMillis(), MetricsName.CHECKOUT_APM)
        }
        return thirdPartyPaymentHandler.startPayment(config)
    }

    private fun initializePaymentConfigurationAndCart() {
        // Without a session site id nothing is loaded.
        siteId?.let { initializePaymentConfigurationAndCart(it) }
    }

    /**
     * Starts the cart request for the selected backend, then loads the payment configuration and
     * billing info asynchronously. Connect items are added to the cart only after both have
     * loaded, while ConsPlat items are added right away.
     */
    private fun initializePaymentConfigurationAndCart(siteIdValue: Int) {
        val paymentTypes = mutableSetOf<String?>(
            AnalyticsValues.ItemTypes.productType,
            AnalyticsValues.ItemTypes.contractType,
            AnalyticsValues.ItemTypes.serviceType
        )
        // Class selections go through ConsPlat only when both class-carting flags are on. For
        // example, a class selection with either flag off is not in the set and takes the Connect
        // path.
        if (DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
            ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled()
        ) {
            paymentTypes.add(AnalyticsValues.ItemTypes.classType)
        }

        val shouldGetConsPlatCart: Boolean = isConsPlatCartEnabled() && paymentTypes.contains(
            appointmentState?.type
        )

        // The ConsPlat cart needs a session location id; the Connect initialization needs the
        // identity user id. When either is missing, no cart request is made.
        if (shouldGetConsPlatCart) {
            safeLet(siteIdValue, siteLocation.locationId) { siteId, locationId ->
                cartServiceInteractor.getCurrentCart(CurrentCartValues.ConsPlat(siteId.toString(), userIdentityState?.identityUserId?.value))
                checkoutInteractor = ConsplatCartDomainInteractor()
            }
        } else {
            safeLet(siteIdValue, userIdentityState?.identityUserId?.value) { siteId, safeUserId ->
                cartServiceInteractor.initializeCart(CartInitAction.ConnectInitializeCart(siteId, safeUserId))
            }
        }

        // Both request failure callbacks are empty, so a failed load leaves paymentConfiguration
        // null and the item is never added.
        POSPaymentUtils.getPaymentConfiguration(siteIdValue, userIdentityState?.identityUserId?.value ?: "", { paymentConfiguration ->
            this.paymentConfiguration = paymentConfiguration

            ApiServices
                .getInstance()
                .getBillingInfoService()
                .getBillingInfoItems(siteIdValue, userIdentityState?.identityUserId?.value ?: "", { billingInfoItems ->
                    // added billing information items to the payment configuration file
                    paymentConfiguration.assignBillingInfoItemIds(billingInfoItems)

                    (checkoutInteractor as? ConnectCartDomainInteractor)?.let { interactor ->
                        interactor.setPaymentConfiguration(paymentConfiguration)
                        // The default method is added in a coroutine on the ViewModel's scope, not
                        // inside the response callback.
                        interactor.getDefaultPaymentMethod()?.let { method ->
                            viewModelScope.launch {
                                addPaymentMethodToConfig(method)
                            }
                        }
                    }

                    // The service type is checked when the billing info arrives, not when the
                    // request was made.
                    if (cartServiceInteractor.getCartServiceType() == CartServiceType.CONNECT) {
                        checkoutInteractor.addToCart(
                            AddToCartRequest.ConnectItem(
                                siteIdValue,
                                userIdentityState?.identityUserId?.value,
                                catalogItem,
                                catalogPackage
                            )
                        )
                    }
                }, { })
        }, { })

        // This runs right after the requests above start, without waiting for them.
        if (isConsPlatCartEnabled() && cartServiceInteractor.getCartServiceType() == CartServiceType.CONS_PLAT) {
            safeLet(siteIdValue, siteLocation.locationId) { siteId, locationId ->
                if (appointmentState?.type == AnalyticsValues.ItemTypes.classType) {
                    checkoutInteractor.addToCart(
                        AddToCartRequest.Contract(
                            appointmentState?.consplatCartStartedValues?.pricingOptionStandardId?.ifEmpty { null },
                            userId = userIdentityState?.identityUserId?.value
                        )
                    )
                } else if (appointmentState?.type == AnalyticsValues.ItemTypes.serviceType) {
                    cartServiceInteractor.getCurrentCart(CurrentCartValues.Default)
                } else {
                    checkoutInteractor.addToCart(
                        AddToCartRequest.ConsPlatItem(
                            siteId,
                            locationId,
                            userIdentityState?.identityUserId?.value,
                            catalogItem
                        )
                    )
                }
            }
        }
    }

    /**
     * Both the development and the product flag must be on.
     */
    private fun isConsPlatCartEnabled(): Boolean =
        DevelopmentFlags.CONSPLAT_CART_P0.isEnabled() && ProductFlags.CONSPLAT_CART_P0.isEnabled()

    /**
     * The interactor's hasNoBalanceDue result is stored under the name hasBalanceDue. When it is
     * true, or when no response is stored yet, the screen is asked for a payment method instead of
     * checking out.
     */
    private fun runCheckout() {
        val hasBalanceDue = checkoutInteractor.hasNoBalanceDue()
        val cartResponse = if (hasBalanceDue) null else cartResponseType

        if (cartResponse != null) {
            // A fresh job marks the checkout as in flight; the next finished load completes it and
            // the Back action can run again.
            checkoutJob = Job()
            checkoutCallbacks?.trackCheckout(
                checkoutType = CheckoutEventType.STARTED,
                response = cartResponseType
            )
            checkoutInteractor.onCartResponse(
                cartResponse,
                userIdentityState?.identityUserId?.value,
                appointmentState?.type == AnalyticsValues.ItemTypes.classType
            )
        } else {
            viewModelScope.launch {
                checkoutEvents.emit(CheckoutEvent.PaymentMethodRequired)
            }
        }
    }

    /**
     * Stops the first running metric in list order and reports it with the checkout type, backend
     * and a per-metric result; with none running it does nothing. For example, a running
     * CHECKOUT_APM with checkoutCompleted true is reported with IS_SUCCESS true.
     */
    private fun requireCheckoutEnabledAfterThirdPartyPayment(checkoutCompleted: Boolean = false) {
        val metricName = listOf(
            MetricsName.OPEN_CHECKOUT_REQUEST,
            MetricsName.CHANGE_PAYMENT_METHOD,
            MetricsName.ADD_GC,
            MetricsName.ADD_PROMO_CODE,
            MetricsName.CHECKOUT_STANDARD,
            MetricsName.CHECKOUT_APM
        ).firstOrNull { MetricsTracker.isRunning(it) } ?: return

        val metric = MetricsTracker.stopTracking(System.currentTimeMillis(), metricName)
        metric?.addValue(AdditionalValuesKeys.CHECKOUT_TYPE.key, appointmentState?.checkoutType?.value)
        metric?.addValue(AdditionalValuesKeys.CART_SERVICE_TYPE.key, cartServiceInteractor.getCartServiceType().name)
        metric?.addValue(AdditionalValuesKeys.IS_CART_REFACTORED.key, true)

        when (metricName) {
            MetricsName.OPEN_CHECKOUT_REQUEST ->
                metric?.addValue(AdditionalValuesKeys.HAS_PAYMENT_METHOD.key, checkoutInteractor.hasSelectedPaymentMethod())

            MetricsName.ADD_GC ->
                metric?.addValue(AdditionalValuesKeys.IS_VALID.key, checkoutInteractor.isGiftCardApplied())

            MetricsName.ADD_PROMO_CODE ->
                metric?.addValue(AdditionalValuesKeys.IS_VALID.key, checkoutInteractor.getPromoCode() != null)

            MetricsName.CHECKOUT_STANDARD ->
                metric?.addValue(AdditionalValuesKeys.IS_SUCCESS.key, checkoutCompleted)

            MetricsName.CHECKOUT_APM ->
                metric?.addValue(AdditionalValuesKeys.IS_SUCCESS.key, checkoutCompleted)

            else -> Unit
        }

        metric?.let {
            AnalyticsTracker.trackPerformanceMetric(metricName, it)
        }
    }

    /**
     * Only reloads when a site id exists and the intent carries the ADD_CARD_EXTRA string; the
     * whole configuration and cart are reloaded.
     */
    fun addNewPaymentMethod(addNewPaymentMethodIntent: Intent) {
        safeLet(siteId, addNewPaymentMethodIntent.getStringExtra("ADD_CARD_EXTRA")) { _, _ ->
            initializePaymentConfigurationAndCart()
        }
    }

    /**
     * Only Connect carts are snapshotted; for other responses the previous snapshot stays.
     */
    fun refreshPaymentMethodSelection() {
        val cartResponse = cartResponseType
        if (cartResponse is CartState.ConnectCartResponse) {
            val paymentMethod =
                cartResponse.cart.primaryPaymentMethod()
            hasNoPaymentMethod = paymentMethod == null
            selectedPaymentMethod = paymentMethod
        }
    }

    /**
     * True only for a positive gift card total that does not exceed the balance due: 20 against 25
     * is true, 30 against 25 is false and 0 is false.
     */
    fun isGiftCardApplicable(): Boolean {
        val giftCardPriceVroom = checkoutInteractor.getPaymentTotal("GiftCard")
            .takeIf { it > BigDecimal.ZERO }
        return (giftCardPriceVroom != null) && (
                giftCardPriceVroom <= checkoutInteractor.getBalanceDue()
            )
    }

    fun clearCart() {
        checkoutInteractor.clear()
    }

    /**
     * Builds an Intent for the [POSSelectPaymentsActivity] using the relevant activities details
     */
    suspend fun createIntentForSelectPaymentsActivity(context: Context): Intent {
        var cartBundleCache: Cart? = null
        if (cartServiceInteractor.getCartServiceType() == CartServiceType.CONS_PLAT) {
            isLoadingFlow.update { true }
            cartBundleCache = checkoutInteractor.getConnectCart(
                siteId ?: 0,
                userIdentityState?.identityUserId?.value ?: ""
            )
            isLoadingFlow.update { false }
        }

        // The cache is remembered so onPaymentMethodSelected can read the choice made in the
        // picker.
        val posCache = POSCache().also { selectPaymentsCache = it }
        posCache.setPaymentConfiguration(paymentConfiguration)
        // The methods are copied into a new ArrayList before being handed to the cache.
        paymentConfiguration?.paymentMethods?.let {
            posCache.setPaymentMethods(
                ArrayList(
                    it
                )
            )
        }

        cartBundleCache?.let {
            posCache.setCart(it)
        }
        checkoutInteractor.populatePosCache(posCache)
        return POSSelectPaymentsActivity.createIntent(
            context,
            posCache
        )
    }

    /** The method picked in [POSSelectPaymentsActivity] (its cache's selected method) goes on the cart. */
    fun onPaymentMethodSelected() {
        // Nothing happens when the picker was never opened or no method was chosen; otherwise the
        // method is added to the cart by its id, and the result arrives through the cart observer.
        selectPaymentsCache?.paymentFilter()?.selectedMethod?.let {
            cartServiceInteractor.addPaymentMethod(AddPaymentValues.StandardPaymentMethod(it.id))
        }
    }

    /** Back from the payment's authorization page: the checkout resumes. */
    fun onAuthorizationReturned() = runCheckout()

    /**
     * Collect this to receive one-off events; events are not replayed.
     */
    fun getCheckoutEvents(): SharedFlow<CheckoutEvent> = checkoutEventFlow

    /**
     * Pending handler actions are reset before the flow is returned, so each caller starts with a
     * clean action stream.
     */
    fun getNavigationActions(): Flow<(BmaAppCompatActivity) -> Unit> {
        thirdPartyPaymentHandler.resetActions()
        return thirdPartyPaymentHandler.getActivityActions()
    }

    fun getCurrencyFormatter(): NumberFormat = currencyFormatter

    /**
     * Without a selection this returns an empty item details placeholder; the application context
     * is used for building the details, not the argument.
     */
    fun getCartDetails(context: Context): CheckoutState.ItemDetails =
        appointmentState?.let {
            viewDataFactory.createItemDetails(it, applicationContext)
        } ?: CheckoutState.ItemDetails(
            lineItemType = CheckoutState.LineItem.Empty,
            currency = "",
            currencyAmount = "",
            count = "",
            currencyType = ""
        )

    fun getIsLoadingState(): StateFlow<Boolean> = isLoadingState

    fun getCartStateFlow(): SharedFlow<CheckoutState.Billing> = billingFlow

    /**
     * Null until a cart response has arrived.
     */
    fun getCartDisplayNameOrNull(): String? =
        cartResponseType?.let { checkoutInteractor.getPricingOptionName(it) }

    /**
     * Reads the current LiveData value, so it is null before the user has loaded.
     */
    fun getSelectedUserName(): String? = userViewModel.getSelectedUser().value?.name

    fun getCheckoutStateFlow(): SharedFlow<CheckoutState> = checkoutStateFlow

    fun isGiftCardApplied() = checkoutInteractor.isGiftCardApplied()

    /**
     * Required because the cart observer was registered with observeForever.
     */
    override fun onCleared() {
        cartAndStatusSource
            .removeObserver(cartObserver)
        super.onCleared()
    }

    /**
     * Must run after construction. The selection is stored first, then the display name is set on
     * the factory, then user collection starts, which triggers the configuration and cart load.
     */
    fun initialize(checkoutInitializerValues: CatalogInitializer?) {
        when (checkoutInitializerValues) {
            is CatalogInitializer.CatalogItemInitializer -> {
                catalogItem = checkoutInitializerValues.toTemplatedItem() as? CatalogItem
                appointmentState = checkoutInitializerValues.selection
            }

            is CatalogInitializer.PackageInitializer -> {
                catalogPackage = checkoutInitializerValues.toTemplatedItem() as? CatalogPackage
                appointmentState = checkoutInitializerValues.selection
            }

            is CatalogInitializer.ConsPlatInitializer -> {
                appointmentState = checkoutInitializerValues.selection
            }

            null -> {
                TODO()
            }
        }

        // Needs the view data factory built in init; this sets the name from the selection stored
        // above.
        viewDataFactory.setItemName(getCartDisplayName())
        handleSelectedUserUpdate()
    }

    /**
     * Handles a click on one of the checkout rows.
     *
     * @param clickActivationType Specific action type that takes the clicked button event if valid
     */
    fun selectionClicked(clickActivationType: CheckoutAction) {
        // Each action changes the cart through the interactor or repository, and the resulting
        // cart comes back through the cart observer.
        when (clickActivationType) {
            is CheckoutAction.GiftCardSubmit -> {
                if (siteId != null) {
                    viewModelScope.launch {
                        // The lookup needs a site id. A zero balance is rejected first, then a
                        // card that fails validation, and only a valid card with balance is added
                        // to the configuration and applied.
                        when (val response = checkoutInteractor.lookupGiftCard(clickActivationType.codeInputted, siteId)) {
                            is GiftCardLookupResult.Success -> {
                                val paymentMethod = response.paymentMethod
                                val balance = paymentMethod.balance
                                when {
                                    // gift card has no balance left
                                    balance != null && balance.isZero() -> {
                                        checkoutEvents.emit(CheckoutEvent.Error(R.string.pos_gift_card_zero))
                                    }

                                    !POSPaymentUtils.isGiftCardValid(paymentMethod) -> {
                                        checkoutEvents.emit(CheckoutEvent.Error(R.string.pos_gift_card_invalid))
                                    }

                                    else -> {
                                        addPaymentMethodToConfig(paymentMethod)
                                        applyGiftCardBalance()
                                    }
                                }
                            }

                            is GiftCardLookupResult.Failure -> {
                                checkoutEvents.emit(
                                    CheckoutEvent.Error(
                                        R.string.pos_gift_card_failed_to_validate
                                    )
                                )
                            }

                            else -> Unit
                        }
                    }
                }
            }

            is CheckoutAction.Retry ->
                if (checkoutInteractor.isGiftCardApplied())
                    // Retry toggles the gift card: it is removed when applied, otherwise the
                    // available balance is applied.
                    checkoutInteractor.removeGiftCard()
                else applyGiftCardBalance()

            is CheckoutAction.CodeSubmit -> {
                // Toggles the promo code: an existing code is removed, otherwise the entered code
                // is added; without a site id nothing happens.
                siteId?.let { siteIdValue ->
                    if (checkoutInteractor.getPromoCode() != null) {
                        checkoutInteractor.removePromoCode(userIdentityState?.identityUserId?.value)
                    } else {
                        val serviceInteractor = cartServiceInteractor
                        val promoCodeRequest = AddPromoValues.Code(clickActivationType.codeInputted)
                        serviceInteractor.addPromotionalCodeToCart(promoCodeRequest)
                    }
                }
            }

            is CheckoutAction.Cancel -> {
                checkoutInteractor.removePromoCode(userIdentityState?.identityUserId?.value)
            }

            is CheckoutAction.AccountCreditToggle -> checkoutInteractor.refreshAccountPayment()

            // Nothing on this screen sends these: fees are split on the point-of-sale checkout.
            is CheckoutAction.Continue, is CheckoutAction.ServiceFeeSelected -> Unit

            is CheckoutAction.Back -> {
                // A failed status is replaced with one rebuilt from the last response, so the
                // failure is cleared before the next attempt.
                if (checkoutStatusState.value is CheckoutState.CheckoutStatus.Failed) {
                    cartResponseType?.let { response ->
                        checkoutStatusState.update {
                            viewDataFactory.createCheckoutStatus(response)
                        }
                    }
                }
                checkoutCallbacks?.trackPayClicked(cartResponseType)
                // While a checkout is in flight, further pay taps are tracked but ignored.
                if (checkoutJob?.isActive == true) return

                val apmType = checkoutInteractor.getSelectedApmType()
                val apmName = if (apmType != null) checkoutInteractor.getApmName() else null

                // An APM checkout needs its type, its name and a site id; otherwise the standard
                // checkout runs.
                if (apmType != null && apmName != null && siteId != null) {
                    val userId = userIdentityState?.identityUserId?.value ?: ""
                    // The Google Pay token is only sent when the APM type is exactly GooglePay;
                    // any other type gets an empty token.
                    val googlePayToken = checkoutInteractor.getGooglePayToken()
                        .takeIf { apmType == "GooglePay" } ?: ""
                    val payerInfo = PayerInfo(
                        userViewModel.getPayerEmail(),
                        userViewModel.getPayerName()
                    )
                    checkoutJob = startThirdPartyPayment(
                        ThirdPartyPaymentConfig(
                            siteId,
                            userId,
                            false,
                            apmType,
                            apmName,
                            googlePayToken,
                            payerInfo
                        )
                    )
                } else {
                    // The standard checkout timing is started before runCheckout so the resulting
                    // load can stop it.
                    if (DevelopmentFlags.PERFORMANCE_METRICS_INTRODUCTION.isEnabled()) {
                        MetricsTracker.startTracking(System.currentTimeMillis(), MetricsName.CHECKOUT_STANDARD)
                    }
                    viewModelScope.launch {
                        runCheckout()
                    }
                }
            }
        }
    }

    /**
     * Only tracks the success event against the last stored response; no state changes.
     */
    fun onPaymentCompleted() {
        checkoutCallbacks?.trackCheckout(
            checkoutType = CheckoutEventType.SUCCESS,
            response = cartResponseType
        )
    }
}
