/*
 * Drives a server-side shopping cart through checkout: it creates the cart from location, pricing,
 * appointment or class identifiers, changes its items, discounts and payment methods, then checks
 * out and polls until the status is terminal. Every client call passes through toCartState, which
 * turns results and failures into CartState values and, on success, caches the returned cart in
 * the cart field; later steps read that field instead of fetching again. The cartId set by the
 * initialization paths is shared by every later call and cleared by resetCart, so initializeCart
 * must succeed before other operations have a cart to act on. An authorization challenge seen
 * while polling sets isAuthChallenged, which makes the next runCheckout resume checkout rather
 * than start it again.
 */
package com.weldaza.fma.feature.checkout

import com.android.volley.VolleyError
import com.weldaza.fma.core.feature.analytics.metrics.MetricsName
import com.weldaza.fma.feature.checkout.interfaces.CartApiService
import com.weldaza.fma.model.Appointment
import com.weldaza.fma.model.Staff
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod
import com.lorrenor.consplat.data.StandardIdData
import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.lorrenor.consplat.data.apiPostModels.AssignItemActionType
import com.lorrenor.consplat.data.enums.CartItem
import com.lorrenor.consplat.data.enums.CartStatus
import com.lorrenor.consplat.data.enums.GuestType
import com.lorrenor.consplat.networking.AttachItemsToUserRequest
import com.lorrenor.consplat.networking.ConsPlatClient
import com.lorrenor.consplat.networking.changeAuthTokens
import com.lorrenor.consplat.networking.createHttpClient
import com.lorrenor.consplat.networking.util.ApiError
import com.lorrenor.consplat.networking.util.ApiResult
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem
import com.galrelor.data.services.LorrenorAuth
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import authevents.AuthEventBus
import carthelpers.CartHelper
import app.cart.model.AddItemValues
import app.cart.model.AddPaymentValues
import app.cart.model.AddPromoValues
import app.cart.model.BookWithRequest
import app.cart.model.CartAction
import app.cart.model.CartDeleteAction
import app.cart.model.CartEvent
import app.cart.model.CartInitAction
import app.cart.model.CartState
import cartmodel.CheckoutErrorState
import app.cart.model.CheckoutResult
import app.cart.model.CurrentCartValues
import app.cart.model.PaymentCompletionCallback
import cartmodel.RemoveDiscountValues
import app.cart.model.RemoveItemValues
import cartmodel.UpdateCartValues
import app.cart.model.UpdateItemRequestType
import credentials.Credentials
import io.ktor.client.HttpClient
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlin.random.Random
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import performance.PerformanceRecorder
import model.SourceModel

/**
 * Dependencies come from Koin through KoinComponent; the instance keeps a single cartId, so it
 * works on one cart at a time.
 */
@Instrumented
class ConsPlatCartServiceImpl: CartApiService, KoinComponent {

    /**
     * Resolved lazily on first use, but the init block uses both, so they are resolved during
     * construction and a missing Koin definition fails there.
     */
    private val authLazy: Lazy<LorrenorAuth> = inject()
    private val eventBusLazy: Lazy<AuthEventBus> = inject()
    /**
     * Identifier of the active cart; empty until an initialization path creates a cart, and every
     * cart operation sends it as it stands.
     */
    private var cartId: String = ""
    /**
     * Empty cart response returned by operations this service answers without making a request.
     */
    private val initialState = CartState.CartV2Response(CartV2())

    /**
     * Both clients are replaced together by initializeCart when the access token changes, so
     * consPlatClient is always built around the current httpClient.
     */
    private var consPlatClient: ConsPlatClient
    private var httpClient: HttpClient
    /**
     * Last cart returned by any successful call, written by toCartState; gift card removal and the
     * finish-started-cart path read it.
     */
    private var cart: CartV2? = null
    /**
     * Credentials the current client was built with or last refreshed to; initializeCart compares
     * its access token with the live one to decide on a rebuild.
     */
    private var token: Credentials?

    private var isAuthChallenged = false

    /**
     * Builds the first client from the current credentials, using empty strings when none exist,
     * and registers refreshAuthTokens on the auth event bus so later token changes reach this same
     * client.
     */
    init {
        val accessToken = lorrenorAuth().currentCredentials()?.accessToken ?: ""
        val refresh = lorrenorAuth().currentCredentials()?.refreshToken ?: ""
        httpClient = createHttpClient(
            accessToken = accessToken,
            refreshToken = refresh
        )
        consPlatClient  = ConsPlatClient(
            httpClient = httpClient,
            appVersion = "8.1.1",
            environment = ConsPlatClient.ConsplatEnvironment.PRODUCTION
        )
        cartId = ""
        token = lorrenorAuth().currentCredentials()
        eventBus().addListener(::refreshAuthTokens)
    }

    private fun lorrenorAuth(): LorrenorAuth = authLazy.value

    private fun eventBus(): AuthEventBus = eventBusLazy.value


    /**
     * Pushes the latest access and refresh tokens into the existing httpClient without rebuilding
     * it, and stores them in token, so the next initializeCart sees no change and keeps the
     * client.
     */
    private fun refreshAuthTokens(@Suppress("UNUSED_PARAMETER") any: Any?) {
        token = lorrenorAuth().currentCredentials()
        val accessToken = lorrenorAuth().currentCredentials()?.accessToken ?: ""
        val refresh = lorrenorAuth().currentCredentials()?.refreshToken ?: ""
        changeAuthTokens(
            httpClient,
            accessToken,
            refresh
        )
    }

    /**
     * Maps a polled cart to the state checkout reports. For example, AUTHORIZATION_CHALLENGED
     * yields the authorization URL and sets isAuthChallenged, and BOOKING_FAILED carries the first
     * error message of the first booking result, or null when there is none. Any other status
     * becomes a generic error tagged with that status, including a non-terminal one that is still
     * current when polling stops.
     */
    private fun toTerminalState(cartState: CartState.CartV2Response): CartState {
        val status = cartState.cart.status

        return when {
            status == CartStatus.PROCESSING_COMPLETE.key -> {
                CartState.CallbackCartResponse(
                    PaymentCompletionCallback(cartState.cart)
                )
            }
            status == CartStatus.AUTHORIZATION_CHALLENGED.key -> {
                isAuthChallenged = true
                CartState.AuthorizationChallenged(cartState.cart.authorizationUrl)
            }
            status == CartStatus.BOOKING_FAILED.key -> {
                CartState.ErrorResponse(
                    CheckoutResult.CheckoutError(
                        CheckoutErrorState.Error(
                            status = CartStatus.BOOKING_FAILED,
                            error = cartState.cart.bookingResults.firstOrNull()?.errors?.firstOrNull()?.message
                        )
                    )
                )
            }
            else -> {
                CartState.ErrorResponse(
                    CheckoutResult.CheckoutError(
                        CheckoutErrorState.Error(
                            status = CartStatus.fromKey(cartState.cart.status)
                        )
                    )
                )
            }
        }
    }

    /**
     * Completes a cart that already exists: it adds an optional item, assigns every item to a
     * dependent guest when needed, and attaches the card on file if asked and the cart needs
     * payment. Checks between the steps return the first ErrorResponse found.
     */
    private suspend fun finishInitializingStartedCart(initializeCartValues: CartInitAction.ConsPlatFinishStartedCart) : CartState {
        var cartState: CartState = CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Unknown error occurred"))
        initializeCartValues.cartItemToAdd?.let {
            cartState = toCartState(consPlatClient.addCartItem(cartId, it))
        }

        if (cartState is CartState.ErrorResponse) return cartState

        // The local copy lets the compiler smart-cast the mutable field; it holds the cart cached
        // by the add-item call above.
        val cart = cart
        val userIdentityId = initializeCartValues.userIdentityId
        // Assignment applies only when the cart has more than one guest and the given identity
        // maps to a guest of DEPENDENT type; each item is then linked to that guest, and a missing
        // item id is sent as an empty string.
        if (userIdentityId != null &&
            cart != null &&
            cart.guests.size > 1){
            val guest = CartHelper.findGuest(cart, userIdentityId)
            val guestId = guest?.id
            if (GuestType.DEPENDENT.value == guest?.guestType && guestId != null){
                cart.items?.forEach {
                    // After the loop, cartState holds the state of the last link call.
                    cartState = toCartState(consPlatClient.linkUnlinkItemToGuest(cartId, guestId, it.id ?: "",
                        AssignItemActionType.ITEM_ASSIGN))
                }
            }
        }

        if (cartState is CartState.ErrorResponse) return cartState

        // The field is read again because each link call above replaced the cached cart through
        // toCartState.
        val currentCart = this.cart
        if (currentCart != null) {
            if (initializeCartValues.addPaymentMethod && CartHelper.requiresPayment(currentCart)) {
                val paymentMethodId = findPaymentMethod(currentCart)?.id
                if (paymentMethodId != null) {
                    cartState = toCartState(consPlatClient.addPaymentMethod(cartId = cartId, standardIdPaymentMethod = paymentMethodId))
                }
            }
        }

        return cartState

    }

    /**
     * Removing a discount can make the total need payment again; if it does and no payment method
     * is selected, the card on file is attached. Any state that is not a cart, including an error
     * from the removal call, becomes the error below.
     */
    private suspend fun handleDiscountCodeRemoved(cartResponse: CartState) : CartState {
        val cartv2Response = cartResponse as? CartState.CartV2Response
        val cartV2 = cartv2Response?.cart ?: run {
            return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Incorrect cart response type returned from removeDiscountItemFromCart"))
        }

        // The response is returned unchanged when nothing is due or a method is already selected,
        // and also further down when there is no card on file.
        if (!CartHelper.requiresPayment(cartV2) || cartV2.selectedPaymentMethods.isNotEmpty()) {
            return cartResponse
        }

        val paymentMethodId = findPaymentMethod(cartV2)?.id ?: return cartResponse

        return toCartState(consPlatClient.addPaymentMethod(cartId = cartId, standardIdPaymentMethod = paymentMethodId))
    }


    /**
     * Encodes the class and its location to standard ids in parallel, creates a cart at that
     * location, adds the class instance with the spot number and waitlist flag, and can then
     * attach the class to a user. Encode failures are not handled inside the tasks; a missing id
     * is caught by the lookups after awaitAll.
     */
    private suspend fun initializeCartFromClassEntity(initializeCartValues: CartInitAction.ConsPlatConvertedClassEntityInitializeCart): CartState{
        // Added to from both IO threads at once, so the list is synchronized.
        val fetchedStandardIds = Collections.synchronizedList(mutableListOf<StandardIdData>())

        // awaitAll suspends until both lookups finish, so the list is complete before the searches
        // below. The order of its entries depends on which call ends first, which is why entries
        // are found by sourceKey rather than by index.
        awaitAll(
            CoroutineScope(Dispatchers.IO).async {
                val result = consPlatClient.encodeToStandardId(initializeCartValues.classEntity.location.siteId.toInt(), SourceModel.ClassInstanceId(initializeCartValues.classEntity.id.toString()))
                when (result) {
                    is ApiResult.Failure -> Unit
                    is ApiResult.Success -> fetchedStandardIds.add(result.data)
                }
                result
            },
            CoroutineScope(Dispatchers.IO).async {
                val result = consPlatClient.encodeToStandardId(initializeCartValues.classEntity.location.siteId.toInt(), SourceModel.LocationId(initializeCartValues.classEntity.location.locationId.toString()))
                when (result) {
                    is ApiResult.Failure -> Unit
                    is ApiResult.Success -> fetchedStandardIds.add(result.data)
                }
                result
            }
        )

        // The location id must be found before a cart can be created; the cartId set on the next
        // line is what every later call in this path uses.
        val locationStandardId = fetchedStandardIds.firstOrNull { it.sourceKey == StandardIdSourceKeys.LOCATION.key }?.standardId ?: return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Unable to create cart"))
        val cartv2Response = toCartState(consPlatClient.createCart(locationStandardId = locationStandardId))
        cartId = (cartv2Response as? CartState.CartV2Response)?.cart?.id ?: return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Unable to create cart"))

        val classStandardId = fetchedStandardIds.firstOrNull { it.sourceKey == StandardIdSourceKeys.CLASS_INSTANCE.key }?.standardId ?: return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Unable to convert standardId for location"))

        // Any non-cart result, errors included, becomes null here and leads to the generic error
        // at the end.
        val response = toCartState(consPlatClient.addClassInstanceToCart(cartId, classStandardId, initializeCartValues.spotNumber, initializeCartValues.isWaitlist)) as? CartState.CartV2Response

        val cartv2 = response?.cart

        if (cartv2 != null) {
            val identifier = initializeCartValues.userIdentifier

            if (!identifier.isNullOrEmpty()) {
                // A guest matches when either its identity user id or its client id equals the
                // identifier.
                val addedUser = cartv2.guests.firstOrNull { it.identityUserId == identifier || it.clientId == identifier }

                if (addedUser != null) {
                    // The class counts as already assigned when a guest item links the class
                    // standard id to one of the matched guest's two identifiers; the cart is then
                    // returned without another request.
                    val userAlreadyAddedToClass = cartv2.guestItems.any { clientAssociation ->
                        clientAssociation.itemId == classStandardId &&
                                clientAssociation.guestIdentifier != null &&
                                listOf(addedUser.identityUserId, addedUser.clientId).contains(clientAssociation.guestIdentifier)
                    }

                    if (userAlreadyAddedToClass) {
                        return CartState.CartV2Response(cartv2)
                    }
                }

                // Null when the cart holds no class instance item; otherwise a one-element list
                // with that item's id, or an empty string if the id is null.
                val classInstanceServiceId = cartv2.items.firstOrNull { it.type == CartItem.CLASS_INSTANCE.value }?.let{ listOf(it.id ?: "")}
                val associatedIdentity = cartv2.referenceDetails

                // The user is treated as a dependent when the identifier appears among the cart's
                // associated identities; a null referenceDetails or a null list compares as false,
                // which gives GUEST.
                val guestType =  associatedIdentity?.associatedIdentities?.any { it.identifier == identifier } == true

                val attachPara =  if (guestType){
                    AttachItemsToUserRequest(identifier, classInstanceServiceId, GuestType.DEPENDENT)
                } else {
                    AttachItemsToUserRequest(identifier, classInstanceServiceId, GuestType.GUEST)
                }

                // The state returned here comes from the attach call, not from adding the class.
                return attachCartItemsToUser(attachPara)
            }
            return CartState.CartV2Response(cartv2)
        }
        return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Unable to convert standardId for location"))
    }

    /**
     * Creates a cart at the given location and adds one appointment service for the given staff
     * and start time, with staffRequested fixed to false. All four ids must be non-empty, and this
     * is checked before any request is made.
     */
    private suspend fun initializeCartWithAppointment(initializeCartValues: CartInitAction.ConsPlatInitializeAppointmentCart): CartState {
        if (initializeCartValues.locationStandardId.isEmpty() || initializeCartValues.appointmentTypeStandardId.isEmpty() || initializeCartValues.staffStandardId.isEmpty() || initializeCartValues.startTime.isEmpty()){
            return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Error with standard ids"))
        }

        val cartv2Response = toCartState(consPlatClient.createCart(locationStandardId = initializeCartValues.locationStandardId)) as? CartState.CartV2Response

        if (cartv2Response == null)  return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Error: Starting cart"))

        // cartId is set only after the create call succeeds and its cart carries an id.
        cartId = cartv2Response.cart.id ?: return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Error: Cart Id was null"))

        val cartState =  toCartState(consPlatClient.addAppointmentService(
            cartId,
            initializeCartValues.appointmentTypeStandardId,
            initializeCartValues.staffStandardId,
            false,
            initializeCartValues.startTime)) as? CartState.CartV2Response
            ?: return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Error: Adding appointment cart item"))

        return CartState.CartV2Response(cartState.cart)
    }

    /**
     * Encodes the location, pricing option, appointment and staff to standard ids, creates a cart
     * at the location, adds the pricing option and attaches the card on file. The calls made after
     * the cart is created are timed and logged in milliseconds.
     */
    private suspend fun initializeCartWithConsplatConvertedValues(initializeCartValues: CartInitAction.ConsPlatConvertedInitializeCart): CartState {
        val standardIdDataList = Collections.synchronizedList(mutableListOf<StandardIdData>())
        // Four values are encoded in parallel (into a synchronized list); a null appointment or staff, or an unmatched type,
        // yields a null result and adds nothing.
        listOf(
            initializeCartValues.locationId,
            initializeCartValues.catalogItem,
            initializeCartValues.appointment,
            initializeCartValues.appointment?.staff
        )
            .map { value ->
                CoroutineScope(Dispatchers.IO).async {
                    // Values are dispatched on runtime type: the location id arrives as a String,
                    // so a String in the list is encoded as a location.
                    val sourceModel = when (value) {
                        is String -> SourceModel.LocationId(value)
                        is CatalogItem -> SourceModel.PricingOptionId(value.id)
                        is Appointment -> SourceModel.Appointment(value.id.toString())
                        is Staff -> SourceModel.Staff(value.id.toString())
                        else -> null
                    }
                    sourceModel?.let { model ->
                        val result = consPlatClient.encodeToStandardId(initializeCartValues.siteId, model)
                        if (result is ApiResult.Success) {
                            standardIdDataList.add(result.data)
                        }
                        result
                    }
                }
            }
            .awaitAll()

        val locationId = standardIdDataList.firstOrNull { it.sourceKey == "Location" }?.standardId ?: return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Unable to convert standardId for location"))

        val cartv2Response = toCartState(consPlatClient.createCart(locationStandardId = locationId))

        cartId = (cartv2Response as? CartState.CartV2Response)?.cart?.id ?: return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Unable to create cart"))
        // Timing starts once the cart exists, so it covers adding the item and the payment method
        // but not the id encoding or cart creation.
        PerformanceRecorder.startMeasurement(System.currentTimeMillis(), MetricsName.ADDITIONAL_CONSPLAT_CALLS)

        val pricingOptionId = standardIdDataList.firstOrNull { it.sourceKey == StandardIdSourceKeys.PRICING_OPTION.key }?.standardId ?: return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Unable to convert standardId for location"))


        val cartV2 =  (toCartState(consPlatClient.addCartItem(cartId, pricingOptionId)) as? CartState.CartV2Response)?.cart ?: return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Unable to add item to cart"))

        // A cart without a card on file is returned as it stands, with no payment method attached.
        val paymentId = findPaymentMethod(cartV2)?.id ?: return CartState.CartV2Response(cartV2)

        val finalCallResult = toCartState(consPlatClient.addPaymentMethod(cartId = cartId, standardIdPaymentMethod = paymentId))
        val measurement = PerformanceRecorder.stopMeasurement(System.currentTimeMillis(), MetricsName.ADDITIONAL_CONSPLAT_CALLS)
        if (measurement != null) {
            LogInstrumentation.d("ConsPlatCartService", "Additional ConsPlat calls took: ${measurement.durationMs} ms")
        }
        return finalCallResult
    }

    /**
     * Asks the server to update the checkout status, then asks again every 500 ms until the status
     * is one of the six in desiredStatus or 30 reads have been made. Worked count: one read before
     * the loop plus up to 29 more after 500 ms waits gives at most 30 reads and about 14.5 s of
     * waiting.
     */
    private suspend fun pollStateOfCart(): CartState {
        val desiredStatus = listOf<String>(
            CartStatus.EXPIRED.key,
            CartStatus.ABANDONED.key,
            CartStatus.BOOKING_FAILED.key,
            CartStatus.AUTHORIZATION_CHALLENGED.key,
            CartStatus.PURCHASE_FAILED.key,
            CartStatus.PROCESSING_COMPLETE.key
        )
        var currentCartState: CartState.CartV2Response

        currentCartState = toCartState(consPlatClient.updateCheckoutStatus(cartId)) as? CartState.CartV2Response ?: return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Unable to fetch cart"))
        var counter = 0
        while (true) {
            counter++
            // After 30 polls the current state is reported, terminal or not
            if (counter >= 30 || currentCartState.cart.status in desiredStatus) {
                return toTerminalState(currentCartState)
            }
            delay(500)
            // Any non-cart state breaks out of the loop to the polling error below; otherwise the
            // loop only ends through the return above.
            currentCartState = toCartState(consPlatClient.updateCheckoutStatus(cartId)) as? CartState.CartV2Response ?: break
        }
        return CartState.ErrorResponse(CheckoutResult.CheckoutError(CheckoutErrorState.Error(error = "Unable to fetch cart during checkout polling")))
    }

    /**
     * Clears only the local cart state; the server cart is left alone unless deleteCart deleted it
     * first.
     */
    private fun resetCart(){
        cart = null
        cartId = ""
        isAuthChallenged = false
    }

    /**
     * Single exit point for client results. A success holding a CartV2 also replaces the cached
     * cart field, so callers may read this.cart afterwards; a success holding other data, and
     * every failure, gives an ErrorResponse.
     */
    private fun <T> toCartState(result: ApiResult<T, ApiError>): CartState{
        return when(result){
            is ApiResult.Failure -> {
                when(result.error){
                    is ApiError.ServerErrorFailure, is ApiError.NetworkUnavailable, is ApiError.UnknownError -> CartState.ErrorResponse(CheckoutResult.GiftCardError(result.error))
                    is ApiError.Unauthorized -> {
                        // An unauthorized reply asks the event bus to refresh credentials; the
                        // request is not retried, so the caller still gets this error.
                        eventBus().refreshCredentials({ b -> onCredentialsChanged(b) }, {e -> onVolleyError(e) })
                        CartState.ErrorResponse(CheckoutResult.ThrowableErrors(result.error.errorMessage))
                    }
                    is ApiError.ApiErrorFailure ->  {

                        // An expired cart is reported as completed
                        if ((result.error as ApiError.ApiErrorFailure).apiError.cart?.status == CartStatus.EXPIRED.key){
                            CartState.ErrorResponse(CheckoutResult.Completed)
                        }
                        else if ((result.error as ApiError.ApiErrorFailure).apiError.code == "InvalidCartDiscount") {
                            // A cart discount rejected by the server comes back as a promo code
                            // error carrying the full API error.
                            return CartState.ErrorResponse(CheckoutResult.PromoCodeError(consplatApiError = (result.error as ApiError.ApiErrorFailure).apiError))
                        }
                        else {
                            CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Unknown error"))
                        }
                    }
                    else -> CartState.ErrorResponse(CheckoutResult.ThrowableErrors(result.error.errorMessage))
                }
            }
            is ApiResult.Success -> when(result.data){
                is CartV2 -> {
                    cart = result.data as CartV2
                    CartState.CartV2Response(result.data as CartV2)
                }
                else -> CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Unable to convert api response data to CartV2"))
            }

        }
    }

    /**
     * The client's card on file, the method a ConsPlat cart is paid with by default.
     */
    private fun findPaymentMethod(cart: CartV2): ClientPaymentMethod? =
        cart.referenceDetails?.clientPaymentMethods?.firstOrNull { it.type == "CreditCard" }

    private fun onCredentialsChanged(b1: Credentials) {
    }

    private fun onVolleyError(e1: VolleyError) {
    }

    /**
     * The returned cart replaces the cached one, as with any other call.
     */
    suspend fun attachCartItemsToUser(switchUserRequest: AttachItemsToUserRequest) : CartState {
        return toCartState(consPlatClient.attachCartItemsToUser(switchUserRequest))
    }

    /**
     * Moves every item from one user identifier to another with the given guest type; the shown
     * call passes no cartId.
     */
    suspend fun reassignAllUsersItems(previousUserIdentifier:String, newUserIdentifier:String, guestType: GuestType) : CartState {
        return toCartState(consPlatClient.reassignAllUsersItems(previousUserIdentifier = previousUserIdentifier, newUserIdentifier = newUserIdentifier, guestType = guestType))
    }

    override suspend fun updateCart(updateCartValues: UpdateCartValues): CartState {
        return initialState
    }

    /**
     * A null pricing item id is sent as an empty string; cart results are wrapped again and errors
     * are passed through.
     */
    override suspend fun bookWith(serviceCartItemId: String, pricingCartItemId: String?): CartState {
        return when(val cartV2 = toCartState(consPlatClient.bookWith(cartId, serviceCartItemId, pricingCartItemId.orEmpty()))){
            is CartState.CartV2Response -> CartState.CartV2Response(cartV2.cart)
            is CartState.ErrorResponse -> cartV2
            else -> CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Error: Cart Response Type not support"))
        }
    }

    /**
     * Books each request in order on the current cart, and only the state of the last call is
     * returned; an empty list gives the error below.
     */
    override suspend fun bookWithMultiples(bookWithRequestList: List<BookWithRequest>): CartState {
        var cartV2: CartState? = null
        bookWithRequestList.forEach {
            cartV2 = toCartState(
                consPlatClient.bookWith(
                    cartId,
                    it.serviceCartItemId,
                    it.pricingCartItemId.orEmpty()
                )
            )
        }

        return cartV2 ?: CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Error: Cart Response Type not support"))
    }

    /**
     * A standard method is removed with one request, and when furtherProcessingRequired is true an
     * EmptyResponse is returned in place of the cart. Gift cards are removed one at a time from
     * the cached cart's list inside an IO coroutine that is joined before returning, so
     * lastResponse is final when it is read.
     */
    override suspend fun removePaymentMethodFromCart(
        removePaymentMethodValues: CartAction,
        furtherProcessingRequired: Boolean,

    ): CartState {
        val mutex = Mutex()
        var lastResponse: CartState? = null
        when(removePaymentMethodValues){
            is CartAction.RemoveStandardPaymentMethod -> {
                val cartState = toCartState(consPlatClient.removePaymentMethod(cartId, removePaymentMethodValues.paymentMethodId))
                return if (furtherProcessingRequired) CartState.EmptyResponse() else cartState
            }
            is CartAction.RemoveGiftCards -> {
                CoroutineScope(Dispatchers.IO).launch {
                    cart?.giftCards?.forEach {
                        lastResponse = toCartState(consPlatClient.removeGiftCard(cartId, it.id ?: ""))
                    }
                }.join()
                // Null when the cached cart is null or lists no gift cards.
                return lastResponse ?: CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Unable to remove gift card from cart"))
            }
            else -> {
                return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Incorrect parameters passed into removePaymentMethodFromCart"))
            }
        }
    }

    /**
     * Only the Discount variant is accepted; the removal result then goes through
     * handleDiscountCodeRemoved, which may attach a payment method.
     */
    override suspend fun removeDiscountItemFromCart(removeDiscountValues: RemoveDiscountValues): CartState {
        val removeDiscountItemValues = removeDiscountValues as? RemoveDiscountValues.Discount ?: run {
            return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Incorrect parameters passed into removeDiscountItemFromCart"))
        }
        var cartState = toCartState(consPlatClient.removeDiscount(cartId, removeDiscountItemValues.discountId))
        cartState = handleDiscountCodeRemoved(cartState)
        return cartState
    }

    /**
     * Only the Code variant is accepted; the result is checked by handleDiscountAdded, which may
     * remove a payment method the cart no longer needs.
     */
    override suspend fun addPromotionalCodeToCart(addPromoValues: AddPromoValues): CartState{
        val addDiscountValues = addPromoValues as? AddPromoValues.Code ?: run {
            return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Incorrect parameters passed into addDiscountItemFromCart"))
        }
        var cartState = toCartState(consPlatClient.addDiscount(cartId, addDiscountValues.code))
        cartState = handleDiscountAdded(cartState)
        return cartState
    }

    /**
     * Errors pass straight through. A cart that shows no discounts after the add is reported as an
     * error even though the call succeeded.
     */
    private suspend fun handleDiscountAdded(cartResponse: CartState) : CartState {
        if (cartResponse is CartState.ErrorResponse) return cartResponse

        val cartv2Response = cartResponse as? CartState.CartV2Response
        val cartV2 = cartv2Response?.cart ?: run {
            return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Unable to add discount to cart"))
        }

        if (cartV2.discounts.isEmpty()) {
            return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("No discounts applied to cart"))
        }

        // A cart that no longer needs payment drops its selected payment method
        if (cartV2.selectedPaymentMethods.isNotEmpty() && !CartHelper.requiresPayment(cartV2)) {
            val paymentMethod = cartV2.selectedPaymentMethods.firstOrNull()
            if (paymentMethod != null) {
                // The removal's state is returned in place of the discount state; a null method id
                // is sent as an empty string.
                return removePaymentMethodFromCart(CartAction.RemoveStandardPaymentMethod(paymentMethod.paymentMethodId ?: ""))
            }
            return cartResponse
        }

        return cartResponse
    }

    /**
     * Only a ConsPlatDeleteCart action has any effect; harshDelete also deletes the cart on the
     * server, and in both cases the local cart state is cleared.
     */
    override suspend fun deleteCart(deleteCartValues: CartDeleteAction) {
        val deleteRequest = (deleteCartValues as? CartDeleteAction.ConsPlatDeleteCart)

        deleteRequest?.let {
            if (it.harshDelete) {
                consPlatClient.deleteCart(cartId)
            }
            resetCart()
        }
    }

    /**
     * Standard methods are attached by standard id and gift cards by card number;
     * furtherProcessingRequired does not change what is sent.
     */
    override suspend fun addPaymentMethod(addPaymentValues: AddPaymentValues, furtherProcessingRequired: Boolean): CartState {
        return when(addPaymentValues){
            is AddPaymentValues.StandardPaymentMethod -> toCartState(consPlatClient.addPaymentMethod(cartId = cartId, standardIdPaymentMethod = addPaymentValues.paymentMethodId))
            is AddPaymentValues.GiftCard -> toCartState(consPlatClient.addGiftCard(cartId, addPaymentValues.cardNumber))
            else -> CartState.ErrorResponse(CheckoutResult.ThrowableErrors( "Incorrect parameters passed into addPaymentMethod"))
        }
    }

    /**
     * The when has only the Appointment branch, so as an expression it compiles only while that is
     * the sole subtype. staffRequested is fixed to false, and the add-on ids are converted to an
     * array for the client.
     */
    override suspend fun updateCartItem(updateItemRequestType: UpdateItemRequestType): CartState {
        val appointmentRequest = when (updateItemRequestType) {
            is UpdateItemRequestType.Appointment -> updateItemRequestType
        }
        return when(val cartV2 = toCartState(consPlatClient.updateAppointmentService(cartId = cartId, cartItemId = appointmentRequest.appointment.cartItemId, appointmentServiceStandardId = appointmentRequest.appointment.serviceId, staffStandardId = appointmentRequest.appointment.staffId, staffRequested = false, startDateTime = appointmentRequest.appointment.startDateTime, addons = appointmentRequest.appointment.addOnServiceIds.toTypedArray(), notes = appointmentRequest.appointment.note))){
            is CartState.CartV2Response -> CartState.CartV2Response(cartV2.cart)
            is CartState.ErrorResponse -> cartV2
            else -> CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Error: Cart Response Type not support"))
        }
    }

    /**
     * Starts checkout, or resumes it when the last poll ended in an authorization challenge, then
     * polls until the status is terminal. platformId is passed as the payment authentication
     * callback URL, and a random Int string is sent as the request identifier, so each fresh
     * checkout sends a new one.
     */
    override suspend fun runCheckout(checkoutValues: CartEvent): CartState {
        val checkoutRequest = (checkoutValues as? CartEvent.CheckoutRequest) ?: run {
            return CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Incorrect parameters passed into runCheckout method"))
        }

        val checkoutResponse = if (!isAuthChallenged) {
            toCartState(consPlatClient.checkoutCart(cartId = cartId, paymentAuthenticationCallbackUrl = checkoutRequest.platformId, randomRequestIdentifier = Random.nextInt().toString()))
        } else {
            // The flag is cleared before the resume call, so the next runCheckout starts a fresh
            // checkout whatever this resume returns.
            isAuthChallenged = false
            toCartState(consPlatClient.resumeCheckout(cartId))
        }

        // Only a cart response shows the server accepted the request; its content is not used,
        // because polling reads the status again.
        if (checkoutResponse !is CartState.CartV2Response) {
            return CartState.ErrorResponse(CheckoutResult.CheckoutError(CheckoutErrorState.Error(error = "Unable to checkout cart")))
        }

        return pollStateOfCart()
    }


    /**
     * Rebuilds the client when needed, then hands off to one of four initialization paths by
     * action type; any other action gets an error.
     */
    override suspend fun initializeCart(initializeCartValues: CartInitAction): CartState {

        // Rebuild the client when the access token has changed
        if (lorrenorAuth().currentCredentials()?.accessToken != token?.accessToken){
            val accessToken = lorrenorAuth().currentCredentials()?.accessToken ?: ""
            val refreshToken = lorrenorAuth().currentCredentials()?.refreshToken ?: ""
            // The old client is closed before it is replaced, and consPlatClient is rebuilt around
            // the new httpClient.
            httpClient.close()
            httpClient = createHttpClient(
                accessToken = accessToken,
                refreshToken = refreshToken
            )
            consPlatClient  = ConsPlatClient(
                httpClient = httpClient,
                appVersion = "8.1.1",
                environment = ConsPlatClient.ConsplatEnvironment.PRODUCTION
            )
            token = lorrenorAuth().currentCredentials()
        }

        return when (initializeCartValues) {
            is CartInitAction.ConsPlatConvertedInitializeCart ->  initializeCartWithConsplatConvertedValues(initializeCartValues)
            is CartInitAction.ConsPlatInitializeAppointmentCart -> initializeCartWithAppointment(initializeCartValues)
            is CartInitAction.ConsPlatConvertedClassEntityInitializeCart -> initializeCartFromClassEntity(initializeCartValues)
            is CartInitAction.ConsPlatFinishStartedCart -> finishInitializingStartedCart(initializeCartValues)
            else -> CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Incorrect parameters passed into addPaymentMethod"))
        }
    }

    /**
     * Fetches the cart by the stored cartId, which also refreshes the cached cart.
     */
    override suspend fun getCurrentCart(currentCartValues: CurrentCartValues, furtherProcessingRequired: Boolean): CartState{
        return  toCartState(consPlatClient.getCart(cartId))
    }

    override suspend fun addClassToCart(siteId: String, userId: String, classId: Long, isWaitlisting: Boolean): CartState {
       return initialState
    }

    /**
     * A pricing option request adds the item with its quantity; when a service cart item id is
     * also given, the new pricing option item is looked up and booked with that service. An
     * appointment request updates the existing appointment service rather than adding a new item.
     */
    override suspend fun addItemToCart(addItemValues: AddItemValues, furtherProcessingRequired: Boolean): CartState {
        return when(addItemValues){
            is AddItemValues.CartItemRequest -> {
                val cartV2 = toCartState(consPlatClient.addCartItem(cartId, addItemValues.pricingOptionId, addItemValues.quantity))
                if (cartV2 !is CartState.CartV2Response){
                     // toCartState only produces cart or error states here, so the null branch is
                     // a fallback.
                     when(cartV2 as? CartState.ErrorResponse){
                        null -> CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Error: Cart Response Type not support"))
                        else -> cartV2
                    }
                } else {
                    if (addItemValues.serviceCartItemId == null){
                        return CartState.CartV2Response(cartV2.cart)
                    }

                    // Picks the first PRICING_OPTION item whose referenceId equals the requested
                    // pricing option id; if the cart already held such an item, that earlier item
                    // is the one picked.
                    cartV2.cart.items?.firstOrNull { it.type == CartItem.PRICING_OPTION.value && it.referenceId == addItemValues.pricingOptionId }?.id?.let{ pricingOptionItemId ->
                        return  when(val cartCartV2 = toCartState(consPlatClient.bookWith(cartId, addItemValues.serviceCartItemId ?: "", pricingOptionItemId))){
                            is CartState.CartV2Response ->  CartState.CartV2Response(cartCartV2.cart)
                            is CartState.ErrorResponse -> cartCartV2
                            else -> CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Failed to book with pricing option"))
                        }
                    }
                    // Reached when no matching item exists or its id is null.
                    CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Failed to find cart item to book with pricing option"))
                }
            }
            is AddItemValues.AppointmentRequest -> toCartState(consPlatClient.updateAppointmentService(cartId = cartId, cartItemId = addItemValues.appointment.cartItemId, appointmentServiceStandardId = addItemValues.appointment.serviceId, staffStandardId = addItemValues.appointment.staffId, staffRequested = false, startDateTime = addItemValues.appointment.startDateTime, addons = addItemValues.appointment.addOnServiceIds.toTypedArray(), notes = addItemValues.appointment.note))
            else -> CartState.ErrorResponse(CheckoutResult.ThrowableErrors("AddItemRequestType not implemented"))
        }
    }

    /**
     * Only RemoveItem is handled: the resulting cart is wrapped again, errors pass through, and
     * other variants get the error below.
     */
    override suspend fun removeItemFromCart(removeItemValues: RemoveItemValues): CartState {
        val cartState = (removeItemValues as? RemoveItemValues.RemoveItem)?.let {
            when(val cartV2 = toCartState(consPlatClient.removeCartItem(cartId, it.cartItemId))) {
                is CartState.CartV2Response -> CartState.CartV2Response(cartV2.cart)
                is CartState.ErrorResponse -> cartV2
                else -> CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Error: Cart Response Type not support"))
            }
        }
        return cartState ?: CartState.ErrorResponse(CheckoutResult.ThrowableErrors("RemoveItemRequestType provided not supported"))
    }
}
