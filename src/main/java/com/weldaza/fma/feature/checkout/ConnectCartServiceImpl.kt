/*
 * Implements CartApiService over the Sales API's point-of-sale cart. initializeCart must run
 * first: it stores the site and user that every later call sends, then adds the optional catalog
 * item, package and payment method. Most operations make one Sales call and then fetch the whole
 * cart, so each answer is the cart as it stands afterwards. Any exception becomes an error state
 * instead of escaping. Requests of a kind this cart cannot serve answer Unsupported without a
 * network call.
 */
package com.weldaza.fma.feature.checkout

import app.cart.model.AddItemValues
import app.cart.model.AddPaymentValues
import app.cart.model.AddPromoValues
import app.cart.model.BookWithRequest
import app.cart.model.CartAction
import app.cart.model.CartDeleteAction
import app.cart.model.CartEvent
import app.cart.model.CartInitAction
import app.cart.model.CartState
import app.cart.model.CheckoutResult
import app.cart.model.CurrentCartValues
import app.cart.model.RemoveItemValues
import app.cart.model.UpdateItemRequestType
import app.sales.api.SalesApi
import cartmodel.CheckoutErrorState
import cartmodel.RemoveDiscountValues
import cartmodel.UpdateCartValues
import com.galrelor.android.api.sales.model.HttpResponseMessage
import com.galrelor.android.api.sales.model.payments.CartPaymentItem
import com.galrelor.android.api.sales.model.payments.PaymentMethod
import com.galrelor.android.api.sales.model.pos.cart.CartDiscountItem
import com.galrelor.android.api.sales.model.pos.cart.CartItem
import com.galrelor.android.api.sales.model.pos.AddPackageToCartRequest
import com.galrelor.android.api.sales.model.pos.ConsumerCheckoutRequest
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem
import com.galrelor.connect.utils.awaitApiCall
import com.weldaza.fma.feature.checkout.interfaces.CartApiService

/**
 * The connect cart: the point-of-sale cart of the Sales API, for the site and user the cart was
 * initialized with. What only the ConsPlat cart offers (classes, appointments, book with) is
 * answered Unsupported.
 */
class ConnectCartServiceImpl(private val salesApi: SalesApi) : CartApiService {
    /**
     * Set only by initializeCart; until it runs, calls go out with site 0 and an empty user id.
     */
    private var siteId: Int = 0
    private var userId: String = ""

    /** Runs a Sales call, then answers the cart as it stands; a failed call answers an error. */
    private suspend fun withCart(call: suspend () -> Any?): CartState =
        try {
            // If the call throws, the cart is not fetched. If the call succeeds but the fetch
            // fails, the change stays on the server and the caller still gets ServerError.
            call()
            awaitApiCall { listener, errorListener -> salesApi.getCart(siteId, listener, errorListener, userId) }
                .let { CartState.ConnectCartResponse(it) }
        } catch (e: Exception) {
            CartState.ErrorResponse(CheckoutResult.ServerError(e.message))
        }

    /**
     * Gives a readable reason built from the given name, for example "A class is not offered by
     * the connect cart".
     */
    private fun unsupported(what: String): CartState = CartState.Unsupported("$what is not offered by the connect cart")

    override suspend fun initializeCart(initializeCartValues: CartInitAction): CartState {
        // Any other init action leaves the stored site and user unchanged and answers Unsupported,
        // named by the action's class.
        val values = initializeCartValues as? CartInitAction.ConnectInitializeCart
            ?: return unsupported(initializeCartValues::class.java.simpleName)
        siteId = values.siteId
        // A null user id is stored as an empty string.
        userId = values.userId.orEmpty()
        return withCart {
            // The adds run in this order. If one throws, the later ones are skipped, the earlier
            // ones stay in the cart, and an error state is returned.
            values.catalogItem?.let { item ->
                awaitApiCall { l, e -> salesApi.addCatalogItemToCart(siteId, userId, item, l, e) }
            }
            values.catalogPackage?.let { pack ->
                awaitApiCall { l, e ->
                    salesApi.addPackageToCart(siteId, userId, AddPackageToCartRequest(pack.id.toInt()), l, e)
                }
            }
            values.paymentMethod?.let { method ->
                awaitApiCall<CartPaymentItem> { l, e -> salesApi.addPaymentMethodToCart(siteId, userId, method, l, e) }
            }
        }
    }

    /**
     * Both arguments are ignored; the cart is only fetched again.
     */
    override suspend fun getCurrentCart(currentCartValues: CurrentCartValues, furtherProcessingRequired: Boolean): CartState =
        withCart { }

    override suspend fun addClassToCart(siteId: String, userId: String, classId: Long, isWaitlisting: Boolean): CartState =
        unsupported("A class")

    override suspend fun addItemToCart(addItemValues: AddItemValues, furtherProcessingRequired: Boolean): CartState =
        when (addItemValues) {
            is AddItemValues.CartItemRequest -> withCart {
                awaitApiCall<CartItem> { l, e ->
                    salesApi.addCatalogItemToCart(siteId, userId, CatalogItem(addItemValues.pricingOptionId), l, e)
                }
            }
            is AddItemValues.AppointmentRequest -> unsupported("An appointment")
        }

    override suspend fun removeItemFromCart(removeItemValues: RemoveItemValues): CartState =
        when (removeItemValues) {
            is RemoveItemValues.RemoveItem -> withCart {
                // Removal sets the item's quantity to 0; the cart item id is converted to Int.
                awaitApiCall<CartItem> { l, e ->
                    salesApi.updateCartItemQuantity(siteId, userId, removeItemValues.cartItemId.toInt(), 0, l, e)
                }
            }
        }

    /**
     * Every update request answers Unsupported, worded as an appointment.
     */
    override suspend fun updateCartItem(updateItemRequestType: UpdateItemRequestType): CartState = unsupported("An appointment")

    /**
     * Sends nothing: the update values are ignored and the current cart is returned.
     */
    override suspend fun updateCart(updateCartValues: UpdateCartValues): CartState = withCart { }

    override suspend fun addPaymentMethod(addPaymentValues: AddPaymentValues, furtherProcessingRequired: Boolean): CartState =
        when (addPaymentValues) {
            is AddPaymentValues.PromoCode -> withCart {
                // The same Sales call as addPromotionalCodeToCart.
                awaitApiCall<CartDiscountItem> { l, e -> salesApi.applyPromoCode(siteId, userId, addPaymentValues.code, l, e) }
            }
            is AddPaymentValues.GiftCard -> withCart {
                // Two calls: the Sales API turns the card number into a payment, then that payment
                // is added to the cart. If either call throws, an error state is returned.
                val giftCard = awaitApiCall { l, e -> salesApi.getGiftCardPayment(addPaymentValues.cardNumber, siteId, l, e) }
                awaitApiCall<CartPaymentItem> { l, e -> salesApi.addPaymentMethodToCart(siteId, userId, giftCard, l, e) }
            }
            is AddPaymentValues.ConnectPaymentMethod -> withCart {
                // A missing standardId becomes an empty payment method id.
                val method = PaymentMethod(id = addPaymentValues.standardId.orEmpty(), type = addPaymentValues.type)
                awaitApiCall<CartPaymentItem> { l, e -> salesApi.addPaymentMethodToCart(siteId, userId, method, l, e) }
            }
            is AddPaymentValues.StandardPaymentMethod, is AddPaymentValues.ExistingPaymentMethod ->
                unsupported("A ConsPlat payment method")
        }

    override suspend fun removePaymentMethodFromCart(removePaymentMethodValues: CartAction, furtherProcessingRequired: Boolean): CartState =
        when (removePaymentMethodValues) {
            is CartAction.RemoveConnectPaymentMethod -> withCart {
                // Without an orderPaymentId nothing is removed and the cart is only fetched again.
                removePaymentMethodValues.orderPaymentId?.let { paymentId ->
                    awaitApiCall<HttpResponseMessage> { l, e -> salesApi.removeCartPaymentItem(siteId, userId, paymentId, l, e) }
                }
            }
            else -> unsupported(removePaymentMethodValues::class.java.simpleName)
        }

    override suspend fun addPromotionalCodeToCart(addPromoValues: AddPromoValues): CartState =
        when (addPromoValues) {
            is AddPromoValues.Code -> withCart {
                awaitApiCall<CartDiscountItem> { l, e -> salesApi.applyPromoCode(siteId, userId, addPromoValues.code, l, e) }
            }
        }

    override suspend fun removeDiscountItemFromCart(removeDiscountValues: RemoveDiscountValues): CartState =
        when (removeDiscountValues) {
            is RemoveDiscountValues.Discount -> withCart {
                awaitApiCall<Void> { l, e -> salesApi.removeDiscount(siteId, userId, removeDiscountValues.discountId, l, e) }
            }
        }

    override suspend fun bookWith(serviceCartItemId: String, pricingCartItemId: String?): CartState = unsupported("Book with")

    override suspend fun bookWithMultiples(bookWithRequestList: List<BookWithRequest>): CartState = unsupported("Book with")

    /** The Sales checkout takes the paid payment intent; a refused checkout answers a checkout error. */
    override suspend fun runCheckout(checkoutValues: CartEvent): CartState {
        // Only a CheckoutRequest supplies platformId; any other event checks out with a null one.
        val request = ConsumerCheckoutRequest((checkoutValues as? CartEvent.CheckoutRequest)?.platformId)
        try {
            awaitApiCall<HttpResponseMessage> { l, e -> salesApi.consumerCheckout(siteId, userId, request, l, e) }
        } catch (e: Exception) {
            // If the checkout call throws, this answers CheckoutError rather than withCart's
            // ServerError, and the cart is not fetched.
            return CartState.ErrorResponse(CheckoutResult.CheckoutError(CheckoutErrorState.Error(error = e.message)))
        }
        // After a successful checkout the cart is fetched again. If that fetch fails, ServerError
        // is returned even though the checkout went through.
        return withCart { }
    }

    override suspend fun deleteCart(deleteCartValues: CartDeleteAction) {
        // Uses the site and user of the delete action, not the stored ones; any other delete
        // action does nothing.
        if (deleteCartValues is CartDeleteAction.ConnectDeleteCart) {
            try {
                awaitApiCall<HttpResponseMessage> { l, e ->
                    salesApi.abandonCart(deleteCartValues.siteId, deleteCartValues.reason, l, e, deleteCartValues.userId.orEmpty())
                }
            } catch (e: Exception) {
                // An abandoned cart that is already gone needs nothing more.
            }
        }
    }
}
