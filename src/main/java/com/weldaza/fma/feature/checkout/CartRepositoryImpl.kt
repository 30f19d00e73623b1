/*
 * Keeps the checkout cart state and a loading flag, and sends cart operations to whichever of two
 * cart services is current. Most public methods launch a coroutine on the injected scope, post
 * loading=true, wait for one or more service calls, and hand the resulting CartState to postCart.
 * postCart sets the cart and clears loading in one main-thread task. cartAndStatus merges the two
 * LiveData into (cart, loading) pairs for observers. The current service and the multi-payment
 * interactor are shared mutable state that switchCartService keeps matched, and several flows read
 * the cached cart to choose their follow-up calls.
 */
package com.weldaza.fma.feature.checkout

import android.util.Log
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.cart.model.AddItemValues
import app.cart.model.AddMultipleItemValues
import app.cart.model.AddPaymentValues
import app.cart.model.AddPromoValues
import app.cart.model.BookWithRequest
import app.cart.model.CartAction
import app.cart.model.CartDeleteAction
import app.cart.model.CartEvent
import app.cart.model.CartInitAction
import app.cart.model.CartServiceInput
import app.cart.model.CartState
import app.cart.model.CheckoutResult
import app.cart.model.CurrentCartValues
import app.cart.model.RemoveAllItemsRequestType
import app.cart.model.RemoveItemValues
import app.cart.model.ReplacePaymentsValues
import app.cart.model.UpdateItemRequestType
import cartmodel.RemoveDiscountValues
import app.cart.model.toCartV2
import carthelpers.CartHelper
import com.weldaza.fma.core.feature.analytics.metrics.MetricsName
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.feature.checkout.interfaces.CartApiService
import com.weldaza.fma.feature.checkout.interfaces.CartRepository
import com.weldaza.fma.feature.checkout.interfaces.ConnectMultiPaymentsInteractor
import com.weldaza.fma.feature.checkout.interfaces.ConnectMultiPaymentsInteractorV2
import com.weldaza.fma.feature.checkout.interfaces.ConsplatMultiplePaymentInteractor
import com.weldaza.fma.feature.checkout.interfaces.MultiPaymentInteractor
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod
import com.lorrenor.consplat.data.enums.CartItem
import com.lorrenor.consplat.data.enums.GuestType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import paymenthelpers.PaymentIdHelpers
import performance.PerformanceRecorder

class CartRepositoryImpl(
    private val connectCartService: ConnectCartServiceImpl,
    private val consplatCartService: ConsPlatCartServiceImpl,
    private val scope: CoroutineScope
) : CartRepository {

    /**
     * Starts on the Connect service until switchCartService changes it; every delegating method
     * reads this field when it runs, not when it was called.
     */
    private var currentApiService: CartApiService = connectCartService
    /**
     * Must be declared after currentApiService, because property initializers run in order and
     * createMultiPaymentInteractor reads that field; here it yields a Connect interactor.
     */
    private var multiPaymentInteractor: MultiPaymentInteractor = createMultiPaymentInteractor()

    /**
     * Holds no value until the first post, and postCart treats that unset state like true when it
     * clears loading.
     */
    private val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val cartLiveData: MutableLiveData<CartState?> = MutableLiveData()

    /**
     * Each source update re-emits a pair built from the latest values of both sources. Because
     * postCart sets the cart before loading=false, observers see (newCart, true) and then
     * (newCart, false); when loading is already false (another call ended first), (newCart, false)
     * once.
     */
    override val cartAndStatus: LiveData<Pair<CartState?, Boolean>> =
        MediatorLiveData<Pair<CartState?, Boolean>>().apply {
            // Locals captured by both source lambdas, so each emission pairs the newest value of
            // one source with the last seen value of the other.
            var storedCartState: CartState? = null
            var storedLoadingStatus = false

            addSource(loadingLiveData) { loadingStatus ->
                storedLoadingStatus = loadingStatus
                setValue(Pair(storedCartState, storedLoadingStatus))
            }

            addSource(cartLiveData) { newCartState ->
                storedCartState = newCartState
                setValue(Pair(storedCartState, storedLoadingStatus))
            }
        }

    /**
     * Any service that is not ConsPlatCartServiceImpl is reported as CONNECT.
     */
    override fun getCartServiceType(): CartServiceType {
        return if (currentApiService is ConsPlatCartServiceImpl) {
            CartServiceType.CONS_PLAT
        } else {
            CartServiceType.CONNECT
        }
    }

    /**
     * Posts the current cart state and updates loading status.
     *
     * @param cart The current cart state to be posted, or null.
     */
    private fun postCart(cart: CartState?) {
        // One main-thread task, queued after the loading=true posted when the call began: two
        // postValue calls would let that pending true be overwritten by false and land before the cart.
        ArchTaskExecutor.getInstance().postToMainThread {
            cartLiveData.value = cart
            // The check skips a redundant false, which would otherwise make cartAndStatus emit the
            // same (cart, false) pair a second time.
            if (loadingLiveData.value != false) loadingLiveData.value = false
        }
    }

    /**
     * For Cons Platform, automatically set a default payment method if none exists.
     * Fetches the client's default payment method and sets it on the cart if needed.
     *
     * @param cart The current cart state.
     * @return The updated cart state, or the original if no default was needed/found.
     */
    private suspend fun setConsPlatDefaultPaymentMethodIfNeeded(cart: CartState?): CartState? {
        // Returns the input unchanged whenever a step lacks data: a null cart, a cart that cannot
        // convert to CartV2, an invalid cart or missing totals details.
        val cartV2 = cart?.toCartV2() ?: return cart

        if (!CartHelper.isValidCart(cartV2)) return cart
        val totalPaymentDue = cartV2.totals?.details ?: return cart

        val existingPaymentMethods = totalPaymentDue.paymentSources
        // A default is added only when paymentSources is present and empty. A null list
        // leaves the cart untouched.
        if (existingPaymentMethods != null && existingPaymentMethods.isEmpty()) {
            val paymentMethod = getClientPaymentMethod(cartV2)
            // With no credit-card method on file, the cart is returned as it was.
            val paymentMethodId = paymentMethod?.id ?: return cart
            val addPaymentValues = AddPaymentValues.StandardPaymentMethod(paymentMethodId)
            // For example, with paymentSources = [] and a CreditCard method with id "c1", this
            // adds StandardPaymentMethod("c1"); a null result from the service falls back to the
            // cart passed in.
            return currentApiService.addPaymentMethod(addPaymentValues, false) ?: cart
        }
        return cart
    }

    /**
     * Whether the cached cart already carries payments.
     */
    private fun hasUnresolvedPayments(): Boolean = when (val cart = cartLiveData.value) {
        is CartState.ConnectCartResponse -> !cart.cart.payments.isNullOrEmpty()
        is CartState.CartV2Response -> cart.cart.selectedPaymentMethods.isNotEmpty()
        else -> false
    }

    /**
     * The client's card on file, the method a ConsPlat cart is paid with by default.
     */
    private fun getClientPaymentMethod(cart: CartV2): ClientPaymentMethod? =
        cart.referenceDetails?.clientPaymentMethods?.firstOrNull { it.type == "CreditCard" }

    /**
     * Creates the appropriate MultiPaymentInteractor based on the current API service
     */
    private fun createMultiPaymentInteractor(): MultiPaymentInteractor {
        // The service check comes first, so a ConsPlat service always gets the ConsPlat interactor
        // whatever the flag says; the flag only chooses between the two Connect interactors.
        return when {
            currentApiService is ConsPlatCartServiceImpl -> ConsplatMultiplePaymentInteractor()
            DevelopmentFlags.ENABLE_SERVICE_FEE_LOGIC.isEnabled() -> ConnectMultiPaymentsInteractorV2()
            else -> ConnectMultiPaymentsInteractor()
        }
    }

    override fun initializeCart(initializeCartValues: CartInitAction) {
        scope.launch {
            loadingLiveData.postValue(true)
            // The start and stop times bracket only the service call; the log line is written only
            // when stopMeasurement returns a measurement.
            PerformanceRecorder.startMeasurement(System.currentTimeMillis(), MetricsName.CART_INITIALIZATION)
            currentApiService.initializeCart(initializeCartValues).also {
                PerformanceRecorder.stopMeasurement(System.currentTimeMillis(), MetricsName.CART_INITIALIZATION)
                    ?.let { measurement ->
                        Log.d("CartRepositoryImpl", "Cart initialization took: ${measurement.durationMs} ms")
                    }
                postCart(it)
            }
        }
    }

    /**
     * Runs in the caller's coroutine instead of the scope, so the caller waits until the service
     * call returns and the cart is posted.
     */
    override suspend fun bookWithMultiples(bookWithRequestList: List<BookWithRequest>) {
        loadingLiveData.postValue(true)
        currentApiService.bookWithMultiples(bookWithRequestList).also {
            postCart(it)
        }
    }

    override fun removeDiscountItemFromCart(removeDiscountValues: RemoveDiscountValues) {
        scope.launch {
            loadingLiveData.postValue(true)
            currentApiService.removeDiscountItemFromCart(removeDiscountValues).also {
                postCart(it)
            }
        }
    }

    override fun addItemToCart(addItemValues: AddItemValues) {
        scope.launch {
            loadingLiveData.postValue(true)
            currentApiService.addItemToCart(addItemValues).also {
                postCart(it)
            }
        }
    }

    override fun addPaymentMethod(addPaymentValues: AddPaymentValues) {
        scope.launch {
            loadingLiveData.postValue(true)
            currentApiService.addPaymentMethod(addPaymentValues).also { newCartState ->
                postCart(newCartState)
            }
        }
    }

    override fun replacePayments(values: ReplacePaymentsValues) {
        scope.launch {
            loadingLiveData.postValue(true)
            // The interactor receives the cached cart as it stood when the coroutine ran, together
            // with the current service it should call.
            multiPaymentInteractor.replacePayments(
                values = values,
                currentApiService = currentApiService,
                currentCartState = cartLiveData.value as CartState
            ).also { cartState ->
                postCart(cartState)
            }
        }
    }

    override fun replacePaymentMethod(passedAddPaymentValues: AddPaymentValues) {
        // Starts as the caller's values and is swapped for a standard-id payment when an existing
        // payment method can be resolved.
        var currentAddPaymentValues = passedAddPaymentValues
        scope.launch {
            loadingLiveData.postValue(true)
            // An existing payment method is converted into a standard payment id looked up in the
            // cached CartV2 cart.
            if (passedAddPaymentValues is AddPaymentValues.ExistingPaymentMethod) {
                val currentCart = (cartLiveData.value as? CartState.CartV2Response)?.cart
                var standardId: String? = null

                if (currentCart != null) {
                    standardId = PaymentIdHelpers.getStandardPaymentId(
                        cart = currentCart,
                        paymentMethodId = passedAddPaymentValues.paymentMethodId
                    )
                }

                // If cart is null or standardId not found, fetch fresh cart
                if (standardId == null) {
                    // The refreshed cart is used only for this lookup and is not posted, so the
                    // cache keeps its earlier value.
                    val refreshedCart = currentApiService.getCurrentCart(CurrentCartValues.Default)
                    val refreshedCartV2 = (refreshedCart as? CartState.CartV2Response)?.cart

                    if (refreshedCartV2 != null) {
                        standardId = PaymentIdHelpers.getStandardPaymentId(
                            cart = refreshedCartV2,
                            paymentMethodId = passedAddPaymentValues.paymentMethodId
                        )
                        // The lookup failed on a fresh CartV2 cart as well, so an error state is
                        // posted and no payment is changed.
                        if (standardId == null) {
                            postCart(CartState.ErrorResponse(
                                CheckoutResult.ThrowableErrors("Failed to fetch payment method standard ID for ConsPlat cart even after fetching current cart.")
                            ))
                            return@launch
                        }
                    }
                }

                // When the refreshed cart is not a CartV2 response, standardId stays null and the
                // original values go on unchanged.
                if (standardId != null) {
                    currentAddPaymentValues = AddPaymentValues.StandardPaymentMethod(standardId)
                }
            }

            // With no payments on the cached cart, nothing needs removing and the new method is
            // added directly.
            if (!hasUnresolvedPayments()) {
                currentApiService.addPaymentMethod(currentAddPaymentValues).also { cartState ->
                    postCart(cartState)
                }
                return@launch
            }

            // Remove Connect payment methods
            val connectCart = (cartLiveData.value as? CartState.ConnectCartResponse)?.cart
            // Each Connect payment is removed by its own id, while the payment type and card id
            // come from the new values; both are empty or null when those values are not a Connect
            // method.
            connectCart?.payments?.forEach { payment ->
                val cartAction = CartAction.RemoveConnectPaymentMethod(
                    paymentType = (currentAddPaymentValues as? AddPaymentValues.ConnectPaymentMethod)?.type.orEmpty(),
                    accountOrCardId = (currentAddPaymentValues as? AddPaymentValues.ConnectPaymentMethod)?.standardId,
                    orderPaymentId = payment.id
                )
                // The first error stops the loop and is posted, leaving the payments that were not
                // yet reached in place.
                currentApiService.removePaymentMethodFromCart(cartAction, true).also { cartState ->
                    if (cartState is CartState.ErrorResponse) {
                        postCart(cartState)
                        return@launch
                    }
                }
            }

            // Remove Standard Payment Methods (conspat)
            val unifiedCartWithAddedPaymentMethods = (cartLiveData.value as? CartState.CartV2Response)?.cart

            // The cached cart is read again here; removal results are not posted in between, so it
            // still lists the payments from before the Connect loop. Payments whose method type is
            // "Account" are kept.
            val payments = unifiedCartWithAddedPaymentMethods?.let { unifiedCart ->
                unifiedCart.selectedPaymentMethods.filter { payment ->
                    val id = payment.paymentMethodId ?: ""
                    val paymentMethod = CartHelper.findPaymentMethod(unifiedCart, id)
                    paymentMethod?.type != "Account"
                }
            } ?: emptyList()

            payments.forEach { payment ->
                val paymentMethodId = payment.paymentMethodId ?: ""
                val cartAction =
                    CartAction.RemoveStandardPaymentMethod(paymentMethodId = paymentMethodId)
                currentApiService.removePaymentMethodFromCart(cartAction).also { cartState ->
                    if (cartState is CartState.ErrorResponse) {
                        postCart(cartState)
                        // As with Connect payments, the first failed removal is posted and the new
                        // method is never added.
                        return@launch
                    }
                }
            }

            // Only reached after every removal returned a non-error state.
            currentApiService.addPaymentMethod(currentAddPaymentValues).also { cartState ->
                postCart(cartState)
            }
        }
    }

    /**
     * Loading is not raised here, and the cart is cleared whatever the delete call returns.
     */
    override fun deleteCart(deleteCartValues: CartDeleteAction) {
        scope.launch {
            currentApiService.deleteCart(deleteCartValues).also {
                postCart(null)
            }
        }
    }

    override fun removePaymentMethodFromCart(removePaymentMethodValues: CartAction) {
        scope.launch {
            loadingLiveData.postValue(true)
            currentApiService.removePaymentMethodFromCart(removePaymentMethodValues).also { updatedCart ->
                postCart(updatedCart)
            }
        }
    }

    override fun switchCartService(cartServiceInput: CartServiceInput) {
        // Local copy of the service in use before the switch; the launched coroutine deletes the
        // cart on this old service and not on the new one.
        val currentApiService = this.currentApiService
        when (cartServiceInput) {
            is CartServiceInput.ConsPlatServiceInput -> {
                // Nothing is launched, and loading is not posted, when currentApiService is
                // already a ConsPlatCartServiceImpl.
                if (currentApiService !is ConsPlatCartServiceImpl) {
                    scope.launch {
                        loadingLiveData.postValue(true)
                        // The old cart is deleted only when one is cached.
                        if (cartLiveData.value != null) {
                            currentApiService.deleteCart(CartDeleteAction.ConsPlatDeleteCart())
                        }
                        this@CartRepositoryImpl.currentApiService = consplatCartService
                        // The interactor must be rebuilt after the swap because the rebuild at the
                        // end of switchCartService runs before this coroutine, while the old
                        // service is still current.
                        multiPaymentInteractor = createMultiPaymentInteractor()
                        // The cart is fetched from the new service for the given site and user,
                        // and that result replaces the cached cart.
                        val updatedCart = this@CartRepositoryImpl.currentApiService.getCurrentCart(
                            CurrentCartValues.ConsPlat(
                                siteId = cartServiceInput.siteId,
                                userId = cartServiceInput.userId
                            )
                        )
                        postCart(updatedCart)
                    }
                }
            }
            is CartServiceInput.ConnectServiceInput -> {
                // These branches swap the service synchronously, without fetching a cart or posting
                // loading.
                if (currentApiService !is ConnectCartServiceImpl) {
                    this.currentApiService = connectCartService
                }
            }
            // Default selects the ConsPlat service without deleting the old cart or fetching a new
            // one.
            CartServiceInput.Default -> {
                if (currentApiService !is ConsPlatCartServiceImpl) {
                    this.currentApiService = consplatCartService
                }
            }
        }

        // Recreate the multi-payment interactor when switching services
        multiPaymentInteractor = createMultiPaymentInteractor()
    }

    override fun quickBook(
        siteId: String,
        userId: String,
        classId: Long,
        isWaitlisting: Boolean,
    ) {
        scope.launch {
            loadingLiveData.postValue(true)
            val cart = currentApiService.addClassToCart(
                siteId = siteId,
                userId = userId,
                classId = classId,
                isWaitlisting = isWaitlisting,
            )
            postCart(cart)
        }
    }

    override fun addPromotionalCodeToCart(addPromoValues: AddPromoValues) {
        scope.launch {
            loadingLiveData.postValue(true)
            currentApiService.addPromotionalCodeToCart(addPromoValues).also { cart ->
                postCart(cart)
            }
        }
    }

    override fun bookWithAndCheckout(bookWithRequest: BookWithRequest) {
        scope.launch {
            loadingLiveData.postValue(true)
            // Checkout runs only after booking returns a CartV2 response, and it uses the cart id
            // from the request, not from the booking result.
            currentApiService.bookWith(
                serviceCartItemId = bookWithRequest.serviceCartItemId,
                pricingCartItemId = bookWithRequest.pricingCartItemId,
            ).also { bookWithResult ->
                // Only continue if we have a cart response
                if (bookWithResult is CartState.CartV2Response) {
                    // Use the cart ID from the request
                    val cartId = bookWithRequest.cartId
                    // Chain to checkout with the cart ID
                    currentApiService.runCheckout(CartEvent.CheckoutRequest(cartId = cartId))
                        .also { cartResponse ->
                            (cartResponse as? CartState.CallbackCartResponse)?.callback?.complete(
                                true
                            )
                            // A callback response has its callback completed with true before the
                            // cart is posted.
                            postCart(cartResponse)
                        }
                } else {
                    // Otherwise, propagate the booking result
                    postCart(bookWithResult)
                }
            }
        }
    }

    override fun reassignAllUsersItems(
        previousUserId: String,
        newUserId: String,
        guestType: GuestType,
    ) {
        // Only a ConsPlat service supports reassignment; with any other service nothing is
        // launched and loading is not raised.
        val consPlatCartService = currentApiService as? ConsPlatCartServiceImpl ?: return
        scope.launch {
            loadingLiveData.postValue(true)
            consPlatCartService.reassignAllUsersItems(
                previousUserIdentifier = previousUserId,
                newUserIdentifier = newUserId,
                guestType = guestType,
            ).also { cartState ->
                postCart(cartState)
            }
        }
    }

    override fun removeAllItemsFromCart(removeAllItemsRequestType: RemoveAllItemsRequestType) {
        scope.launch {
            loadingLiveData.postValue(true)
            when (removeAllItemsRequestType) {
                is RemoveAllItemsRequestType.Items -> {
                    // Tracks whether any pricing-option item was found; cartState holds the latest
                    // service result and starts as an error for the case where nothing is removed.
                    var isPricingOptionRemoved = false
                    var cartState: CartState? =
                        CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Error removing cart item"))
                    (cartLiveData.value as? CartState.CartV2Response)?.cart?.items?.forEach { item ->
                        if (item.type == CartItem.PRICING_OPTION.value) {
                            // Set even when the item id is null, in which case no removal call is
                            // made for that item.
                            isPricingOptionRemoved = true
                            item.id?.let { itemId ->
                                cartState = currentApiService.removeItemFromCart(RemoveItemValues.RemoveItem(itemId))
                            }
                        }
                    }

                    // With no cached CartV2 cart or no pricing-option items, the preset error
                    // state is posted.
                    if (!isPricingOptionRemoved) {
                        postCart(cartState)
                        return@launch
                    }

                    // Payments are read from the last removal result, not from the cache; each
                    // removal overwrites cartState, so only the last call's result is posted.
                    cartState?.toCartV2()?.selectedPaymentMethods?.forEach { payment ->
                        payment.paymentMethodId?.let { paymentMethodId ->
                            val cartAction =
                                CartAction.RemoveStandardPaymentMethod(paymentMethodId)
                            cartState = currentApiService.removePaymentMethodFromCart(
                                cartAction
                            )
                        }
                    }
                    postCart(cartState)
                }
                else -> {}
            }
        }
    }


    override fun runCheckout(checkoutValues: CartEvent) {
        scope.launch {
            loadingLiveData.postValue(true)
            currentApiService.runCheckout(checkoutValues).also { checkoutResult ->
                postCart(checkoutResult)
            }
        }
    }

    override fun clearCart() {
        // Clears only the cart; the loading flag keeps its current value.
        cartLiveData.postValue(null)
    }

    override fun updateCartItem(updateItemRequestType: UpdateItemRequestType) {
        scope.launch {
            loadingLiveData.postValue(true)
            currentApiService.updateCartItem(updateItemRequestType).also { updatedCart ->
                postCart(updatedCart)
            }
        }
    }

    override fun getCurrentCart(currentCartValues: CurrentCartValues) {
        scope.launch {
            loadingLiveData.postValue(true)
            currentApiService.getCurrentCart(currentCartValues).also { cart ->
                postCart(cart)
            }
        }
    }

    override fun addMultipleItemsToCart(addMultipleItemValues: AddMultipleItemValues) {
        scope.launch {
            loadingLiveData.postValue(true)
            when (addMultipleItemValues) {
                is AddMultipleItemValues.MultipleItemsRequest -> {
                    // Starts as an error so that null or empty item lists still post a result;
                    // otherwise each add replaces it and only the last add's result is kept.
                    var cartState: CartState? =
                        CartState.ErrorResponse(CheckoutResult.ThrowableErrors("Error adding pricing option"))

                    // Makes sequential calls to addItemToCart
                    addMultipleItemValues.items?.forEach { itemValue ->
                        cartState = currentApiService.addItemToCart(itemValue)
                    }

                    // For Cons Platform, automatically set a default payment method if none exists after all items are added
                    cartState = setConsPlatDefaultPaymentMethodIfNeeded(cartState)
                    // The cart is posted once, after all adds and the default-payment step have
                    // finished, so observers do not see the partial states in between.
                    postCart(cartState)
                }
            }
        }

    }
}
