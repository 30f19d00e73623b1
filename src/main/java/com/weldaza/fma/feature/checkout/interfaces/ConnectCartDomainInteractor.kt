/*
 * Answers the checkout's cart questions for a connect (Sales) cart and turns its commands into
 * calls on the app's CartRepository. It re-reads the cart from the repository's latest
 * cartAndStatus value on every access, and most answers fall back to false, null or zero when no
 * connect cart is held. Payment choices draw on two local sources: the site's payment
 * configuration, set through setPaymentConfiguration, and addedPaymentMethods, filled by
 * addPaymentMethod. addToCart with a ConnectItem is what records the siteId and userId that
 * safeDelete needs.
 */
package com.weldaza.fma.feature.checkout.interfaces

import app.cart.model.AddPaymentValues
import app.cart.model.AddPromoValues
import app.cart.model.CartAction
import app.cart.model.CartDeleteAction
import app.cart.model.CartEvent
import app.cart.model.CartInitAction
import app.cart.model.CartState
import app.cart.model.PromoResult
import app.sales.api.SalesApi
import cart.AddToCartRequest
import cart.GiftCardLookupResult
import cartmodel.RemoveDiscountValues
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration
import com.galrelor.android.api.sales.model.payments.PaymentMethod
import com.galrelor.android.api.sales.model.pos.cart.Cart
import com.galrelor.android.api.sales.model.pos.cart.CartAbandonReason
import com.galrelor.connect.utils.awaitApiCall
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.util.POSCache
import com.weldaza.fma.util.PaymentBreakdown
import org.koin.java.KoinJavaComponent
import payments.primaryPaymentMethod
import java.math.BigDecimal

/**
 * The checkout's view of a connect (Sales) cart: the payment methods of the site's payment
 * configuration, the ones put on the cart, and the cart's promo codes and total.
 */
class ConnectCartDomainInteractor : CartDomainInteractor {
    /**
     * Koin resolves the repository lazily through the by-delegate, on first use rather than at
     * construction.
     */
    private val store: CartRepository by KoinJavaComponent.inject<CartRepository>(CartRepository::class.java)

    private var paymentConfiguration: PaymentConfiguration? = null
    private val addedPaymentMethods = mutableListOf<PaymentMethod>()
    private var siteId: Int? = null
    private var userId: String? = null

    /**
     * Re-read on each access. Any other cart state, such as a ConsPlat or error response, gives
     * null.
     */
    private val cart: Cart?
        get() = (store.cartAndStatus.value?.first as? CartState.ConnectCartResponse)?.cart

    override fun getServiceType(): CartServiceType = CartServiceType.CONNECT

    fun setPaymentConfiguration(configuration: PaymentConfiguration) {
        paymentConfiguration = configuration
    }

    /** The client's stored card, the method a connect cart is paid with unless another is chosen. */
    fun getDefaultPaymentMethod(): PaymentMethod? =
        paymentConfiguration?.paymentMethods?.firstOrNull { it.isCreditCard }

    fun addPaymentMethod(paymentMethod: PaymentMethod) {
        // Removing by id first keeps one entry per id, with the newest object moved to the end.
        // This way applyGiftCard's lastOrNull picks the most recently added gift card.
        addedPaymentMethods.removeAll { it.id == paymentMethod.id }
        addedPaymentMethods.add(paymentMethod)
    }

    override fun initialize(initializeValues: CartInitAction) = store.initializeCart(initializeValues)

    override fun addToCart(request: AddToCartRequest) {
        // Requests of any other type are ignored, and siteId and userId stay unchanged.
        if (request is AddToCartRequest.ConnectItem) {
            siteId = request.siteId
            userId = request.userId
            // The init request carries the default card from the payment configuration, or null if
            // no configuration is set yet.
            store.initializeCart(CartInitAction.ConnectInitializeCart(request.siteId, request.userId, request.catalogItem,
                request.catalogPackage, getDefaultPaymentMethod()))
        }
    }

    override fun reapplyPromoCode(userId: String?) {
        // Re-sends the code of the cart's first discount. If the cart has no discount, nothing is
        // sent.
        getPromoCode()?.let { store.addPromotionalCodeToCart(AddPromoValues.Code(it)) }
    }

    override fun getPromoCode(): String? = cart?.discounts?.firstOrNull()?.catalogDiscountItem?.code

    /**
     * Returns Success as soon as the request is handed to the repository, and the changed cart
     * arrives later through cartAndStatus. A null code sends nothing.
     */
    override suspend fun submitPromoCode(inputtedCode: String?): PromoResult {
        inputtedCode?.let { store.addPromotionalCodeToCart(AddPromoValues.Code(it)) }
        return PromoResult.Success
    }

    override fun removePromoCode(userId: String?) {
        cart?.discounts?.firstOrNull()?.id?.let { store.removeDiscountItemFromCart(RemoveDiscountValues.Discount(it)) }
    }

    /**
     * awaitApiCall suspends on the callback-style SalesApi call. Any exception it throws is
     * returned as Failure instead of being rethrown.
     */
    override suspend fun lookupGiftCard(code: String, siteId: Int): GiftCardLookupResult = try {
        GiftCardLookupResult.Success(awaitApiCall { onSuccess, onError -> SalesApi.getGiftCardPayment(code, siteId, onSuccess, onError) })
    } catch (e: Exception) {
        GiftCardLookupResult.Failure(e)
    }

    override fun applyGiftCard() {
        // Only the gift card added most recently is put on the cart.
        addedPaymentMethods.lastOrNull { it.isGiftCard }?.let {
            store.addPaymentMethod(AddPaymentValues.ConnectPaymentMethod(it.type, it.id))
        }
    }

    override fun removeGiftCard() {
        // Each gift card is removed from the cart and then dropped from the local list, so
        // shouldShowBalances no longer counts it.
        addedPaymentMethods.filter { it.isGiftCard }.forEach {
            store.removePaymentMethodFromCart(CartAction.RemoveConnectPaymentMethod(it.type, it.id, null))
        }
        addedPaymentMethods.removeAll { it.isGiftCard }
    }

    /**
     * Payments that have no payment method are skipped.
     */
    private fun cartMethods(): List<PaymentMethod> = cart?.payments.orEmpty().mapNotNull { it.paymentMethod }

    override fun isGiftCardApplied(): Boolean = cartMethods().any { it.isGiftCard }

    override fun isAccountCreditApplied(): Boolean = cartMethods().any { it.isAccount }

    override fun getPricingOptionName(lastCart: CartState.CartResponseType): String =
        (lastCart as? CartState.ConnectCartResponse)?.cart?.items?.firstOrNull()?.name.orEmpty()

    /**
     * This getter and the two APM getters below answer null unless the primary payment method is
     * of the matching kind.
     */
    override fun getCreditCardId(): String? = cart?.primaryPaymentMethod()?.takeIf { it.isCreditCard }?.id

    override fun getSelectedPaymentMethodId(): String? = cart?.primaryPaymentMethod()?.id

    override fun getSelectedApmType(): String? = cart?.primaryPaymentMethod()?.takeIf { it.isAlternatePayment }?.type

    override fun getApmName(): String? = cart?.primaryPaymentMethod()?.takeIf { it.isAlternatePayment }?.name

    override fun getGooglePayToken(): String? = null

    /**
     * Account credit is the summed balance of every known method whose type is exactly "Account".
     */
    override fun getCreditBalance(): BigDecimal = getPaymentTotal("Account")

    override fun getBalanceDue(): BigDecimal {
        // Payments with no amount count as zero. For example, a total of 50.00 with payments of
        // 20.00 and null leaves 30.00 due. Overpaying gives a negative result.
        val paid = cart?.payments.orEmpty().fold(BigDecimal.ZERO) { sum, it -> sum.add(it.amount ?: BigDecimal.ZERO) }
        // The total is turned into BigDecimal through its string form. A missing cart or total
        // counts as 0.
        return BigDecimal(cart?.total?.toString() ?: "0").subtract(paid)
    }

    override fun onCartResponse(cartResponse: CartState.CartResponseType, userId: String?, bookWithNeeded: Boolean) {
        store.runCheckout(CartEvent.CheckoutRequest(cart?.id))
    }

    override fun hasDiscounts(): Boolean = cart?.discounts?.isNotEmpty() == true

    override fun hasItems(): Boolean = cart?.items?.isNotEmpty() == true

    override fun setCheckoutEnabled() {
        safeDelete()
    }

    private fun safeDelete() {
        // If addToCart never set a site, there is nothing to delete and the call returns without
        // doing anything.
        val site = siteId ?: return
        store.deleteCart(CartDeleteAction.ConnectDeleteCart(site, userId, CartAbandonReason("checkout")))
    }

    override suspend fun getConnectCart(siteId: Int, userId: String?): Cart? = try {
        // Any exception from the call comes back as null instead of being thrown.
        awaitApiCall<Cart> { onSuccess, onError -> SalesApi.getCart(siteId, onSuccess, onError, userId ?: "") }
    } catch (e: Exception) {
        null
    }

    override fun canPayWithAccount(): Boolean = addedPaymentMethods.any { it.isAccount }

    /**
     * Toggles account credit. If the cart already carries an account payment, that payment is
     * removed. Otherwise the first account method is put on the cart, searching the configuration
     * before the added list.
     */
    override fun refreshAccountPayment() {
        val account = cartMethods().firstOrNull { it.isAccount }
        if (account != null) {
            store.removePaymentMethodFromCart(CartAction.RemoveConnectPaymentMethod(account.type, account.id, null))
        } else {
            (paymentConfiguration?.paymentMethods.orEmpty() + addedPaymentMethods).firstOrNull { it.isAccount }?.let {
                store.addPaymentMethod(AddPaymentValues.ConnectPaymentMethod(it.type, it.id))
            }
        }
    }

    override fun hasSelectedPaymentMethod(): Boolean = cart?.primaryPaymentMethod() != null

    override fun hasCardOnFile(): Boolean = getDefaultPaymentMethod() != null

    override fun hasCardPayment(): Boolean = cartMethods().any { it.isCreditCard }

    override fun isCoveredByBalances(): Boolean = getBalanceDue() <= BigDecimal.ZERO

    override fun shouldShowBalances(): Boolean = addedPaymentMethods.any { it.isGiftCard || it.isAccount }

    /**
     * Returns false when no pair has been published yet.
     */
    override fun isLoading(): Boolean = store.cartAndStatus.value?.second == true

    override fun onUnsupported() {
        store.clearCart()
    }

    override fun hasNoBalanceDue(): Boolean = getBalanceDue() > BigDecimal.ZERO && cart?.primaryPaymentMethod() == null

    override fun clear() = store.clearCart()

    /**
     * Sums the balances of methods with exactly this type from both lists, counting each id once,
     * so a method found in both lists is not counted twice. For example, account A with balance 10
     * in both lists plus account B with 5 gives 15. A missing balance counts as zero.
     */
    override fun getPaymentTotal(type: String): BigDecimal =
        (paymentConfiguration?.paymentMethods.orEmpty() + addedPaymentMethods)
            .filter { it.type == type }
            .distinctBy { it.id }
            .fold(BigDecimal.ZERO) { sum, it -> sum.add(it.balance ?: BigDecimal.ZERO) }

    override fun populatePosCache(posCache: POSCache) {
        val cart = cart ?: return
        // Each payment that has a method is added at its amount, or zero when the amount is
        // missing. Payments without a method stay out of the breakdown.
        val breakdown = PaymentBreakdown(totalCost = BigDecimal(cart.total.toString()))
        cart.payments.orEmpty().forEach { payment ->
            payment.paymentMethod?.let { breakdown.addPaymentMethod(it, payment.amount ?: BigDecimal.ZERO) }
        }
        posCache.setPaymentBreakdown(breakdown)
    }
}
