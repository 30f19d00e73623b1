/*
 * Backs an appointment summary screen by watching the repository's cart LiveData and turning each
 * accepted cart response into an AppointmentSummaryViewState. The observer stores the response in
 * selectedCart and fills three maps keyed by cart item id: available pricing options, available
 * passes and the current selection. updateViewState then derives the total, line items,
 * cancellation policy and readiness from these maps. A CTA tap checks the subscriber's required
 * info, then either starts checkout for pay-later locations or adds the selected passes and
 * purchase options to the cart. The observer is registered with observeForever in init and removed
 * in onCleared.
 */
package com.weldaza.fma.feature.book.appointment.presentation.viewmodel

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.BreadcrumbLogger
import app.analytics.AnalyticsConfig.ActionEvents
import app.analytics.ScreenAnalytics
import app.analytics.AnalyticsConfig.ScreenIds
import app.cart.model.AddItemValues
import app.cart.model.AddMultipleItemValues
import app.cart.model.BookWithRequest
import app.cart.model.CartEvent
import app.cart.model.CartState
import cartmodel.CartUiState
import app.cart.model.CurrentCartValues
import app.cart.model.RemoveAllItemsRequestType
import cartmodel.UpdateItemRequest
import app.cart.model.UpdateItemRequestType
import checkout.CheckoutStateMapper
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.feature.book.formatRecentDate
import kotlinx.coroutines.flow.first
import com.weldaza.fma.feature.buy.BuyHelper
import com.weldaza.fma.feature.checkout.interfaces.CartRepository
import com.weldaza.fma.feature.common.text.StringUtils
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import com.weldaza.fma.views.viewmodels.CheckoutSelection
import com.weldaza.fma.views.viewmodels.CheckoutType
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.Items
import com.lorrenor.consplat.data.PassDetails
import com.lorrenor.consplat.data.PricingOption
import com.lorrenor.consplat.data.enums.AppointmentBookingConfigurationType
import com.lorrenor.consplat.data.enums.CartItem
import com.lorrenor.consplat.data.enums.StandardIdPrefix
import com.galrelor.connect.utils.POSPaymentUtils
import com.galrelor.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import carthelpers.CartHelper
import choice.SelectedOption
import summary.AppointmentSummaryContent
import summary.AppointmentSummaryEvent
import summary.AppointmentSummaryLocation
import summary.AppointmentSummaryViewState
import summary.CancellationPolicy
import summary.ClassDateTime
import summary.PaidPricingOption
import summary.PricingOptionDurationMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import time.DateFormats
import time.DateParser
import java.text.NumberFormat
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * cartRepository is public and is the single source of cart data; every cart mutation here goes
 * through it, and results come back only through cartObserver.
 */
@StabilityInferred(parameters = 0)
class AppointmentSummaryViewModel(
    val cartRepository: CartRepository,
    private val getGymSettings: GetGymSettings,
    private val getSubscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo
) : ViewModel() {
    /**
     * The last cart response the observer accepted; null until the first one arrives, and every
     * lookup that reads it returns empty, false or null in that case.
     */
    private var selectedCart: CartState.CartV2Response? = null
    /**
     * Emits pairs of cart state and a loading flag; the observer acts only on non-loading CartV2
     * responses.
     */
    val cartAndStatus = cartRepository.cartAndStatus
    /**
     * Stays true until gym settings load on the IO coroutine in init, so buildCheckout called
     * earlier uses true for both flags.
     */
    var showPrices = true
    var showTaxes = true
    /**
     * Filled only the first time a cart item id is seen (see collectPricingOptions), so later cart
     * responses never replace an item's cached options or passes.
     */
    private val pricingOptionsByCartItem = mutableMapOf<String, List<PricingOption>>()
    private val passesByCartItem = mutableMapOf<String, List<PassDetails>>()
    /**
     * Holds the user's or default choice per cart item; entries whose ids leave the cart are
     * pruned by the observer, and the values feed the total, line items and the CTA requests.
     */
    private val selectedOptionsByCartItem = mutableMapOf<String, SelectedOption>()
    /**
     * Starts as Loading, so the screen shows no content until the first cart response is
     * processed.
     */
    private val _viewState = MutableStateFlow<AppointmentSummaryViewState>(AppointmentSummaryViewState.Loading)
    val viewState = _viewState.asStateFlow()
    /**
     * Holds the checkout UI state that buildCheckout produces; it is not touched by the summary
     * view state logic.
     */
    private val _cartState = MutableStateFlow<CartUiState.Content>(CartUiState.Content(status = CartUiState.Status.Idle))
    val cartState = _cartState.asStateFlow()
    /**
     * SingleLiveEvent delivers each navigation event once, and postValue lets the coroutines in
     * onCtaClick emit from any thread.
     */
    private val _navigationEvents = SingleLiveEvent<AppointmentSummaryEvent>()
    val navigationEvents: LiveData<AppointmentSummaryEvent> = _navigationEvents
    private val checkoutStateMapper = CheckoutStateMapper()
    /**
     * One currency formatter is shared by the total, line item prices, option lists and policy
     * fees, so every amount uses the same currency and locale.
     */
    private val priceFormat: NumberFormat = POSPaymentUtils.getCurrencyFormatter()

    private val cartObserver = Observer<Pair<CartState?, Boolean>> { (cart, loading) ->
        if (loading) return@Observer
        if (cart is CartState.CartV2Response) {
            // After setLoading(true) the state is ContinueLoading, and every cart update is
            // dropped here, including selectedCart, until the state changes.
            if (_viewState.value is AppointmentSummaryViewState.ContinueLoading) return@Observer
            selectedCart = cart
            // Items without an id are left out of this set, so any selection stored under such an
            // id would also be removed.
            val cartItemIds = cart.cart.items.orEmpty().mapNotNull { it.id }.toSet()
            // Example: selections exist for A, B and C and the cart now holds A and B, so C is
            // dropped and no longer counts in the total or the CTA requests.
            selectedOptionsByCartItem.keys.retainAll(cartItemIds)
            // Service items are collected before add-ons; both write into the same maps, keyed by
            // their own cart item ids.
            cart.collectPricingOptions(CartItem.APPOINTMENT_SERVICE.value)
            cart.collectPricingOptions(CartItem.APPOINTMENT_ADDON.value)
            // Must run after the maps are filled, because the total and line items are read from
            // them.
            cart.updateViewState()
        }
    }

    init {
        // observeForever is used because a ViewModel has no lifecycle owner; the matching
        // removeObserver in onCleared is required to release this observer.
        cartAndStatus.observeForever(cartObserver)
        viewModelScope.launch(Dispatchers.IO) {
            // Each call takes only the first emission of the settings flow, so later setting
            // changes are not picked up.
            getGymSettings().first().let { showPrices = it.showPrices }
            getGymSettings().first().let { showTaxes = it.showTaxes }
        }
    }

    /**
     * true keeps the content of a shown state by wrapping it in ContinueLoading; false restores
     * that wrapped content as Ready.
     */
    fun setLoading(isLoading: Boolean) {
        // Purpose: Set loading state.
        // Parameters: isLoading - loading flag.
        // Results: Updates view state.
        _viewState.update { previousState ->
            return@update when {
                isLoading -> {
                    // Example: Ready(content) becomes ContinueLoading(content); Loading or an
                    // existing ContinueLoading becomes plain Loading, so a second true call drops
                    // the saved content.
                    when (previousState) {
                        is AppointmentSummaryViewState.MissingItem -> AppointmentSummaryViewState.ContinueLoading(previousState.content)
                        is AppointmentSummaryViewState.MissingPayLater -> AppointmentSummaryViewState.ContinueLoading(previousState.content)
                        is AppointmentSummaryViewState.Ready -> AppointmentSummaryViewState.ContinueLoading(previousState.content)
                        else -> AppointmentSummaryViewState.Loading
                    }
                }
                else -> {
                    // The false branch requires the current state to be ContinueLoading; for any
                    // other state the cast throws ClassCastException, and MissingItem or
                    // MissingPayLater content comes back as Ready.
                    AppointmentSummaryViewState.Ready((previousState as AppointmentSummaryViewState.ContinueLoading).content)
                }
            }
        }
    }

    /**
     * The breadcrumb is logged before any checks and is skipped inside logBreadcrumb when no cart
     * has been received.
     */
    fun onCtaClick() {
        // Purpose: Handle CTA click.
        // Parameters: None.
        // Results: Emits error/continue/failure events or proceeds to checkout.
        logBreadcrumb(ActionEvents.tap,
            BreadcrumbType.INTERACTION,
            if (isBookNowPayLater()) ActionEvents.continueAction else ActionEvents.select,
            null,
            null)
        viewModelScope.launch {
            // None of the branches below calls setLoading(false), so the screen stays in
            // ContinueLoading or Loading, and the observer keeps skipping cart updates, until a
            // caller resets it.
            setLoading(true)
            // SuspendComposeResult.of turns the suspend call into a FunctionalResult, so a failing
            // lookup arrives as Failure rather than escaping the coroutine.
            when (val result = SuspendComposeResult.of { getSubscriberClientHasRequiredInfo() }) {
                is FunctionalResult.Success -> {
                    val required = result.value
                    // Missing required profile info has the highest priority and carries the
                    // returned message to the screen.
                    if (!required.hasRequiredInfo) {
                        _navigationEvents.postValue(AppointmentSummaryEvent.Error(required.message))
                        return@launch
                    }
                    // Terms are checked only after required info is present; the Continue event is
                    // posted instead of proceeding to payment.
                    if (!required.isTermsAccepted) {
                        _navigationEvents.postValue(AppointmentSummaryEvent.Continue)
                        return@launch
                    }
                    // Pay-later locations skip adding pricing options entirely; otherwise the
                    // selections must be added before the cart can proceed.
                    if (isBookNowPayLater()) {
                        navigateToCheckout()
                    } else {
                        addPricingOptionsToCart()
                    }
                }
                is FunctionalResult.Failure -> {
                    _navigationEvents.postValue(AppointmentSummaryEvent.Failure(result.error))
                }
            }
        }
    }

    fun clearPricingOptions() {
        // Purpose: Clear pricing options.
        // Parameters: None.
        // Results: Removes pricing options from cart.
        val currentCart = (cartRepository.cartAndStatus.value?.first as? CartState.CartV2Response)?.cart
        // Only items of the pricing-option type are looked at, and nothing happens when the cart
        // has none, so the view state is left as it is in that case.
        val existing = currentCart?.let { CartHelper.getItemsByType(it, CartItem.PRICING_OPTION.value) }.orEmpty()
        if (existing.isNotEmpty()) {
            // Plain Loading (not ContinueLoading) lets the observer rebuild the content from the
            // cart response that follows the removal.
            _viewState.update {
                return@update AppointmentSummaryViewState.Loading
            }
            cartRepository.removeAllItemsFromCart(RemoveAllItemsRequestType.Items)
        }
    }

    fun selectPricingOption(cartItemId: String, pricingOptionId: String) {
        // Purpose: Select pricing option.
        // Parameters: cartItemId - cart item id; pricingOptionId - selected option.
        // Results: Updates selection and refreshes UI.
        when {
            // The id prefix decides which cache is searched; an id with neither prefix, or one not
            // found for that cart item, leaves the current selection unchanged.
            pricingOptionId.startsWith(StandardIdPrefix.PURCHASE_OPTION.value) -> {
                val option = pricingOptionsByCartItem[cartItemId].orEmpty().find { it.id == pricingOptionId }
                if (option != null) {
                    selectedOptionsByCartItem[cartItemId] = SelectedOption.fromPricingOption(option)
                }
            }

            pricingOptionId.startsWith(StandardIdPrefix.PASS.value) -> {
                val pass = passesByCartItem[cartItemId].orEmpty().find { it.id == pricingOptionId }
                if (pass != null) {
                    selectedOptionsByCartItem[cartItemId] = SelectedOption.fromPassDetails(pass)
                }
            }
        }
         // The content is rebuilt from the cached cart even if nothing changed; before the first
         // cart arrives this does nothing.
         selectedCart?.let { it.updateViewState() }
    }

    /**
     * When the view state is Ready, the date display switches from date-only to date and time.
     * Other states are kept as they are.
     */
    fun submitNote(note: String) {
        // Purpose: Submit appointment note.
        // Parameters: note - appointment note.
        // Results: Updates the cart appointment with the note.
        _viewState.update { content ->
            return@update when (content) {
                // The view state changes before the cart update is sent, so the date-and-time
                // display appears even when no appointment item is found below.
                !is AppointmentSummaryViewState.Ready -> content
                else -> AppointmentSummaryViewState.Ready(
                    content = content.content.copy(
                        dateTime = ClassDateTime.DateTime
                    )
                )
            }
        }
        val currentCartState = cartRepository.cartAndStatus.value?.first
        val currentCart = (currentCartState as? CartState.CartV2Response)?.cart
        // Only the first appointment-service item receives the note.
        val appointment = currentCart?.let { CartHelper.getItemsByType(it, CartItem.APPOINTMENT_SERVICE.value).firstOrNull() }
        val currentState = cartRepository.cartAndStatus.value?.first
        val cartForAddons = (currentState as? CartState.CartV2Response)?.cart
        // Add-on service ids are sent along with the note, taken from each add-on's referenceId;
        // add-ons without one are left out.
        val addons = cartForAddons?.let { CartHelper.getItemsByType(it, CartItem.APPOINTMENT_ADDON.value) }
            ?.mapNotNull { it.referenceId }
            .orEmpty()
        if (appointment != null) {
            // Null fields of the appointment are sent as empty strings rather than blocking the
            // update.
            val update = UpdateItemRequestType.Appointment(
                UpdateItemRequest(
                    cartItemId = appointment.id ?: "",
                    serviceId = appointment.referenceId ?: "",
                    staffId = appointment.staffId ?: "",
                    startDateTime = appointment.startDateTime ?: "",
                    note = note,
                    addOnServiceIds = addons
                )
            )
            // The refreshed cart comes back through cartObserver, which rebuilds the content as
            // date-only again unless the state is ContinueLoading.
            cartRepository.updateCartItem(update)
        }
    }

    // Maps the given cart into the checkout state.
    fun buildCheckout(cart: CartV2, duration: Int?, context: Context) {
        // Replaces the checkout state with a new mapping of the given cart, using the current
        // showPrices and showTaxes values and the given duration.
        _cartState.update {
            checkoutStateMapper.map(
                CheckoutSelection(
                    checkoutType = CheckoutType.APPOINTMENT,
                    cart = BuyHelper.toCheckoutCart(cart, showPrices, showTaxes, duration),
                    screenName = ScreenIds.appointmentSummary.toString()
                ),
                context
            )
        }
    }

    fun getCartItemName(cartItemId: String): String? {
        // Returns null until a cart is received or when the helper finds no name for the id.
        return selectedCart?.cart?.let { CartHelper.getCartItemName(it, cartItemId) }
    }

    override fun onCleared() {
        // Purpose: Clean up observers.
        // Parameters: None.
        // Results: Removes live data observer.
        // Lifecycle: Triggered on ViewModel destruction.
        cartRepository.cartAndStatus.removeObserver(cartObserver)
        // Removing the observer first stops cart emissions from reaching this ViewModel once it is
        // cleared.
        super.onCleared()
    }

    // Stores the options and passes of each cart item and picks a default selection once.
    private fun CartState.CartV2Response.collectPricingOptions(itemType: String): List<Unit> {
        // Called once per item type for each accepted cart; the returned list holds one Unit per
        // item with an id and is ignored by the observer.
        val targetItems = CartHelper.getItemsByType(cart, itemType)
        return targetItems.mapNotNull { item ->
            val pricing = item.id?.let { CartHelper.getPricingOptionsForItem(cart, it) }.orEmpty()
            val passes = item.id?.let { CartHelper.getPassesForItem(cart, it) }.orEmpty()
            // Items without an id are skipped entirely, so they get no cached options, passes or
            // default selection.
            item.id?.let { cartId ->
                if (!pricingOptionsByCartItem.containsKey(cartId)) {
                    pricingOptionsByCartItem[cartId] = pricing
                }
                if (!passesByCartItem.containsKey(cartId)) {
                    passesByCartItem[cartId] = passes
                }
                // A default is chosen only when the item has no selection yet, so a user's choice
                // survives cart refreshes.
                if (!selectedOptionsByCartItem.containsKey(cartId)) {
                    // Passes take priority: when any exist, the default comes only from
                    // BuyHelper.defaultPass, and a null result leaves the item unselected without
                    // falling back to a pricing option.
                    if (passes.isNotEmpty()) {
                        BuyHelper.defaultPass(passes)?.let { pass ->
                            selectedOptionsByCartItem[cartId] = SelectedOption.fromPassDetails(pass)
                        }
                    } else {
                        CartHelper.firstPricingOption(pricing)?.let { option ->
                            selectedOptionsByCartItem[cartId] = SelectedOption.fromPricingOption(option)
                        }
                    }
                }
            }
        }
    }

    private fun CartState.CartV2Response.updateViewState() {
        // Purpose: Update view state.
        // Parameters: None.
        // Results: Emits ready or action-required state.
        val total = selectedOptionsByCartItem.values.sumOf { option ->
            option.price ?: 0.0
        }
        // Reads selectedCart rather than the receiver; the observer assigns selectedCart before
        // calling this, so both refer to the same cart there.
        val appointment =  selectedCart?.cart?.let { CartHelper.getItemsByType(it, CartItem.APPOINTMENT_SERVICE.value).firstOrNull() }
        // Content always starts with date-only display; submitNote switches a Ready state to date
        // and time.
        val dateOnly = ClassDateTime.DateOnly(appointment?.startDateTime)
        val totalText = priceFormat.format(total)
        val policy = buildCancellationPolicy(appointment)
        // Blank or whitespace-only location names become null rather than an empty label.
        val locationName = cart.referenceDetails?.location?.name?.takeIf { it.trim().isNotEmpty() }
        // Service line items are listed before add-on line items.
        val details = buildLineItems(CartItem.APPOINTMENT_SERVICE.value) +
                buildLineItems(CartItem.APPOINTMENT_ADDON.value)

        val content = AppointmentSummaryContent(
            dateTime = dateOnly,
            location = AppointmentSummaryLocation(policy, locationName),
            total = totalText,
            lineItems = CartUiState.Details(details),
            showPayNow = !isBookNowPayLater()
        )
        // Holds the service names of items lacking both pricing options and passes; empty means
        // nothing blocks booking.
        val reason = getMissingRequiredItemIds()
        _viewState.update {
            return@update when {
                // Pay-later state is re-read from selectedCart for each branch; Ready is used
                // whenever nothing is missing, regardless of pay-later.
                isBookNowPayLater() && reason.isEmpty() -> {
                    AppointmentSummaryViewState.Ready(content)
                }
                isBookNowPayLater() && reason.isNotEmpty() -> {
                    AppointmentSummaryViewState.MissingPayLater(content)
                }
                !isBookNowPayLater() && reason.isEmpty() -> {
                    AppointmentSummaryViewState.Ready(content)
                }
                else -> {
                    // One missing service passes its name along; example: missing ["Massage"]
                    // gives that name, while two or more names give null.
                    AppointmentSummaryViewState.MissingItem(content, if (reason.size == 1) reason.first() else null)
                }
            }
        }
    }

    private fun getMissingRequiredItemIds(): List<String> {
        // Purpose: Find cart items that have neither pricing options nor passes.
        // Parameters: None.
        // Results: Returns the service names of those items.
        val reason = mutableListOf<String>()
        // Without a cart the list is empty, which the caller treats as nothing missing.
        val currentCart = selectedCart?.cart ?: return reason
        val items = currentCart.items ?: emptyList()
        // Every cart item is checked, whatever its type, and reference details are matched by the
        // cart item id.
        items.forEach { item ->
            val hasPasses = currentCart.referenceDetails?.passes?.find { it.id == item.id }?.passes?.isNotEmpty() == true
            val hasOption = currentCart.referenceDetails?.pricingOptions?.find { it.id == item.id }?.items?.isNotEmpty() == true
            when {
                // Having pricing options is enough; the pass check only matters when there are
                // none.
                hasOption -> return@forEach
                !hasPasses -> {
                    // The name comes from the service that the item references; if that service or
                    // its name is missing, nothing is added and the item counts as complete.
                    currentCart.referenceDetails?.services?.find { it.id == item.referenceId }?.name?.let { reason.add(it) }
                }
            }
        }
        return reason
    }

    private fun CartState.CartV2Response.buildLineItems(itemType: String): List<CartUiState.Details.LineItem> {
        // Purpose: Build line items for UI.
        // Parameters: itemType - cart item type.
        // Results: Returns list of line item UI models.
        val result = mutableListOf<CartUiState.Details.LineItem>()
        val items = CartHelper.getItemsByType(cart, itemType)
        items.forEach { item ->
            val options = pricingOptionsByCartItem[item.id].orEmpty()
            val passes = passesByCartItem[item.id].orEmpty()
            // Items without a reference id or with no matching service reference produce no line
            // item.
            val serviceId = item.referenceId ?: return@forEach
            val service = CartHelper.findServiceReference(cart, serviceId) ?: return@forEach
            val selectedOption = selectedOptionsByCartItem[item.id]
            // Add-ons get a "+ " prefix, so an add-on service named Oil shows as "+ Oil".
            val prefix = if (itemType == CartItem.APPOINTMENT_ADDON.value) "+ " else ""
            val displayName = prefix + (service.name ?: "")
            result.add(
                CartUiState.Details.LineItem(
                    title = displayName,
                    secondaryText = item.id ?: "",
                    selectedOption = selectedOption?.name,
                    optionsCount = options.size + passes.size,
                    price = selectedOption?.price?.let { priceFormat.format(it) } ?: "",
                    isPass = selectedOption?.isPass == true
                )
            )
        }
        return result
    }

    fun getPricingOptionItems(cartItemId: String): List<PaidPricingOption> {
        // Purpose: Get pricing option items.
        // Parameters: cartItemId - cart item id.
        // Results: Returns list of pricing option UI models.
        val options = pricingOptionsByCartItem[cartItemId].orEmpty()
        // cartCommand carries the option id that selectPricingOption expects; selected is true
        // only for the option whose id matches the stored selection.
        return options.map { option ->
            PaidPricingOption(
                cartCommand = option.id ?: "",
                name = option.name ?: "",
                formattedPrice =  option.price?.let { priceFormat.format(it.toDouble()) } ?: "",
                durationTypePaidPricingOption = PricingOptionDurationMapper.map(option.durationType) ,
                isUnlimited = option.limit,
                quantity = option.quantity ?: 0,
                selected = selectedOptionsByCartItem[cartItemId]?.id == option.id
            )
        }
    }

    fun getPassItems(cartItemId: String): List<PaidPricingOption> {
        // Purpose: Get pass items.
        // Parameters: cartItemId - cart item id.
        // Results: Returns list of pass UI models.
        val passes = passesByCartItem[cartItemId].orEmpty()
        // Passes always show a formatted price of zero, and each pass's limit fills quantity while
        // its quantity fills restrictions.
        return passes.map { pass ->
            PaidPricingOption(
                cartCommand = pass.id ?: "",
                name = pass.name ?: "",
                formattedPrice = priceFormat.format(0.0),
                formattedExpirationDate = pass.expirationDate?.let {
                    // formatRecentDate is applied to the raw expiration string; a null expiration
                    // stays null.
                    it.formatRecentDate()
                },
                quantity =  pass.limit ?: 0,
                restrictions = pass.quantity,
                selected = selectedOptionsByCartItem[cartItemId]?.id == pass.id
            )
        }
    }

    private fun navigateToCheckout() {
        // Purpose: Navigate to checkout.
        // Parameters: None.
        // Results: Sends a checkout event when a cart is loaded.
        if (selectedCart != null) {
            // Without a loaded cart no checkout request is sent and no event is posted.
            cartRepository.runCheckout(CartEvent.CheckoutRequest(null))
        }
    }

    private fun addPricingOptionsToCart() {
        // Purpose: Add pricing options to cart.
        // Parameters: None.
        // Results: Books selected passes and adds selected purchase options through the cart repository.
        val bookWithRequests = mutableListOf<BookWithRequest>()
        // Pass selections are paired with their service cart item so the repository can book the
        // service with that pass.
        selectedOptionsByCartItem.forEach { (cartItemId, selection) ->
            if (selection.id?.startsWith(StandardIdPrefix.PASS.value) == true) {
                bookWithRequests.add(
                    BookWithRequest(
                        serviceCartItemId = cartItemId,
                        pricingCartItemId = selection.id.orEmpty()
                    )
                )
            }
        }

        val itemRequests = mutableListOf<AddItemValues.CartItemRequest>()
        // Purchase-option selections are added as new cart items with quantity 1, each linked to
        // its service cart item.
        selectedOptionsByCartItem.forEach { (cartItemId, selection) ->
            if (selection.id?.startsWith(StandardIdPrefix.PURCHASE_OPTION.value) == true) {
                itemRequests.add(
                    AddItemValues.CartItemRequest(
                        pricingOptionId = selection.id.orEmpty(),
                        quantity = 1,
                        serviceCartItemId = cartItemId
                    )
                )
            }
        }
        // Example: item A with a pass and item B with a purchase option produce one booking
        // request and one add request, run in that order.
        viewModelScope.launch {
            if (bookWithRequests.isNotEmpty()) {
                cartRepository.bookWithMultiples(bookWithRequests)
            }
            if (itemRequests.isNotEmpty()) {
                cartRepository.addMultipleItemsToCart(AddMultipleItemValues.MultipleItemsRequest(items = itemRequests))
            } else {
                // With no purchase options the cart is re-fetched instead, so the observer still
                // receives a fresh response after booking passes.
                cartRepository.getCurrentCart(CurrentCartValues.Default)
            }
        }
    }

    // Appointment-specific helper: fetch cancellation policy from cart.
    private fun CartState.CartV2Response.buildCancellationPolicy(cartAppointment: Items?): CancellationPolicy? {
        // Purpose: Build cancellation policy info.
        // Parameters: cartAppointment - cart appointment item.
        // Results: Returns formatted policy info or null.
        val referenceDetails = cart.referenceDetails ?: return null
        // Only the first cancellation policy is used; without reference details or policies the
        // location gets no policy.
        val policy = referenceDetails.cancellationPolicies?.firstOrNull() ?: return null
        var dateText = ""
        var timeText = ""
        if (cartAppointment != null) {
            try {
                // The start time is parsed as an ISO date-time in UTC before converting to the
                // location's zone.
                val offsetTime: ZonedDateTime? = cartAppointment.startDateTime?.let { date ->
                    StringUtils.toZonedDateTime(
                        date,
                        DateTimeFormatter.ISO_DATE_TIME,
                        "UTC"
                    )
                }
                if (offsetTime != null) {
                    // Example: a 15:00 UTC start with a 1440-minute policy gives 15:00 UTC the
                    // previous day, then shifted to the location zone; a null zone id makes
                    // ZoneId.of fail, and the outer catch leaves both texts empty.
                    val earlyCancelDateTimeZoned = offsetTime.minusMinutes((policy.minutes ?: 0).toLong())
                        .withZoneSameInstant(ZoneId.of(selectedCart?.cart?.referenceDetails?.location?.localeDetails?.id))
                    dateText = earlyCancelDateTimeZoned.format(DateFormats.shortDayMonthDateFormatter)
                    // A time formatting failure blanks only the time, keeping the date already
                    // formatted.
                    timeText = try {
                        earlyCancelDateTimeZoned.format(DateFormats.shortTimeFormatter)
                    } catch (e: Exception) {
                        ""
                    }
                }
            } catch (e: Exception) {
                // Date and time stay empty when the start time cannot be converted.
            }
        }
        // Fees stay null when the policy has none, rather than showing a zero amount.
        val fee = policy.feeAmount?.let { priceFormat.format(it.toDouble()) }
        val secondFee = policy.secondFeeAmount?.let { priceFormat.format(it.toDouble()) }
        // A null enabled flag is treated as disabled.
        return CancellationPolicy(
            enabled = policy.enabled ?: false,
            earlyCancelDate = dateText,
            earlyCancelTime = timeText,
            lateCancelFeeFirst = fee,
            lateCancelFeeSecond = secondFee
        )
    }

    // Appointment-specific helper: read pay-later configuration from cart.
    fun isBookNowPayLater(): Boolean {
        // Returns false before any cart arrives or when the location has no configuration type.
        val locationConfig = selectedCart?.cart?.referenceDetails?.location?.configurationType
        return locationConfig == AppointmentBookingConfigurationType.BOOK_NOW_PAY_LATER.value
    }

    // Logs a breadcrumb enriched with details of the appointment in the selected cart.
    fun logBreadcrumb(
        name: String,
        type: BreadcrumbType,
        action: String? = null,
        status: String? = null,
        errorMessage: String? = null
    ) {
        // Nothing is logged until a cart has been received.
        val cart = selectedCart?.cart ?: return
        val startDateTime = CartHelper.getItemsByType(cart, CartItem.APPOINTMENT_SERVICE.value).firstOrNull()?.startDateTime
        val timeZoneId = selectedCart?.cart?.referenceDetails?.location?.localeDetails?.id
        // The date is derived only when both the start time and the location zone id are present;
        // otherwise the day of week and the days count are null.
        val date = if (startDateTime != null && timeZoneId != null) DateParser.parseLocalDate(startDateTime, timeZoneId) else null
        val serviceGroupName = CartHelper.getItemsByType(cart, CartItem.APPOINTMENT_SERVICE.value).firstOrNull()
            ?.referenceId
            ?.let { CartHelper.findServiceReference(cart, it) }
            ?.serviceGroup
            ?.name
        // The enum day name is lowercased, for example MONDAY becomes monday.
        val dayOfWeek = date?.dayOfWeek?.name?.lowercase()
        val hasStartTime = CartHelper.getItemsByType(cart, CartItem.APPOINTMENT_SERVICE.value).firstOrNull()
            ?.startDateTime
            ?.isNotEmpty() == true
        val addOnCount = CartHelper.getItemsByType(cart, CartItem.APPOINTMENT_ADDON.value).size
        // Counts whole days from today's date in the device's default zone to the appointment
        // date; a past appointment gives a negative number.
        val daysUntilAppointment = date?.let { ChronoUnit.DAYS.between(LocalDate.now(), it).toInt() }
        // The add-on count includes every add-on item in the cart, and hasStartTime is false for a
        // missing or empty start time.
        BreadcrumbLogger.logAppointmentBreadcrumb(
            name,
            type,
            action,
            status,
            errorMessage,
            serviceGroupName,
            dayOfWeek,
            false,
            hasStartTime,
            daysUntilAppointment,
            addOnCount
        )
    }

}
