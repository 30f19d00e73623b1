/*
 * Adapts the ConsPlat cart held by a Koin-injected CartRepository to the CartDomainInteractor
 * interface, turning UI requests into store calls and answering queries from the store's current
 * cart. Every read goes through the cart property, which converts the store's latest value to a
 * CartV2 each time, so answers follow whatever the store last published. Writes such as adding
 * items, promo codes, payments and gift cards are sent to the store and not applied locally. The
 * only state kept here is the gift card code, set by a successful lookupGiftCard and used later by
 * applyGiftCard. populatePosCache copies the cart's total and its card and account payments into a
 * POSCache breakdown.
 */
package com.weldaza.fma.feature.checkout.interfaces

import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.ProductFlags
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.util.PaymentBreakdown
import com.weldaza.fma.util.POSCache
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod
import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.lorrenor.consplat.data.enums.CartItem
import com.lorrenor.consplat.utils.DiscountType
import com.galrelor.android.api.sales.model.pos.cart.Cart
import com.galrelor.connect.utils.awaitApiCall
import carthelpers.CartHelper
import app.cart.model.AddPaymentValues
import app.cart.model.BookWithRequest
import app.cart.model.CartAction
import app.cart.model.CartDeleteAction
import app.cart.model.CartEvent
import app.cart.model.AddItemValues
import app.cart.model.AddPromoValues
import app.cart.model.CurrentCartValues
import app.sales.api.SalesApi
import cart.AddToCartRequest
import cart.GiftCardLookupResult
import cartmodel.RemoveDiscountValues
import app.cart.model.CartInitAction
import app.cart.model.CartState
import app.cart.model.PromoResult
import app.cart.model.toCartV2
import org.koin.java.KoinJavaComponent
import paymenthelpers.PaymentIdHelpers
import java.math.BigDecimal

class ConsplatCartDomainInteractor : CartDomainInteractor {

    /**
     * Resolved lazily by Koin on first access, so a CartRepository must be registered before any
     * method here touches the store.
     */
    val store: CartRepository by KoinJavaComponent.inject<CartRepository>(CartRepository::class.java)

    /** The gift card number last looked up, applied by applyGiftCard. */
    private var giftCardCode: String? = null

    /**
     * Recomputed on every read from the store's current pair, so two reads in one method can see
     * different carts if the store updates in between; null when the store holds no cart or
     * conversion yields none.
     */
    private val cart: CartV2?
        get() = store.cartAndStatus.value?.first?.toCartV2()

    /**
     * Resolves the card among the selected payments only when PaymentIdHelpers reports the cart is
     * paid by card, and returns the first resolved method that is a credit card; otherwise null.
     */
    private val selectedPaymentMethod: ClientPaymentMethod?
        get() {
            val cart = cart ?: return null

            if (PaymentIdHelpers.isPayingByCard(cart)) {
                val paymentId = cart.selectedPaymentMethods
                    .mapNotNull { payment ->
                        PaymentIdHelpers.toClientPaymentMethod(payment, cart)
                    }

                return paymentId.first { payment ->
                    PaymentIdHelpers.isCreditCard(payment)
                }
            }

            return null
        }

    override fun getServiceType(): CartServiceType = CartServiceType.CONS_PLAT

    override fun initialize(initializeValues: CartInitAction) {
        // Only base init actions reach the store here; any other CartInitAction is ignored.
        if (initializeValues is CartInitAction.BaseCartInit) {
            store.initializeCart(initializeValues)
        }
    }

    override fun reapplyPromoCode(userId: String?) {
        // Re-sends the promo code already on the cart, so nothing happens when the cart has no
        // promo-code discount.
        getPromoCode()?.let { code ->
            store.addPromotionalCodeToCart(AddPromoValues.Code(code))
        }
    }

    override fun getPromoCode(): String? {
        val cart = cart ?: return null
        // Only the first discount whose type matches the promo-code value is used.
        return cart.discounts
            ?.find {
                it.type == DiscountType.PROMO_CODE.value
            }?.code
    }

    override suspend fun submitPromoCode(inputtedCode: String?): PromoResult {
        // The code goes to the store as a payment value, and the result is Success whatever the
        // store does with it.
        store.addPaymentMethod(AddPaymentValues.PromoCode(inputtedCode))
        return PromoResult.Success
    }

    override fun getPricingOptionName(lastCart: CartState.CartResponseType): String {
        // Links the first pricing-option item to its reference entry by productId; for example an
        // item with productId 42 yields the name of pricingOptions entry 42, and any missing step
        // yields an empty string.
        return lastCart.toCartV2()?.let { cart ->
            cart.items.firstOrNull { it.type == CartItem.PRICING_OPTION.value }
                ?.productId
                ?.let { pricingOptionId ->
                    cart.referenceDetails?.pricingOptions?.firstOrNull { it.productId == pricingOptionId }
                        ?.name
                }
        }.orEmpty()
    }

    override fun getCreditCardId(): String? {
        return selectedPaymentMethod?.id
    }

    override fun getSelectedPaymentMethodId(): String? {
        return selectedPaymentMethod?.id
    }

    override fun getCreditBalance(): BigDecimal = BigDecimal.ZERO

    override fun onCartResponse(
        cartResponse: CartState.CartResponseType,
        userId: String?,
        bookWithNeeded: Boolean
    ) {
        // Checkout only runs when both the development and product flags for the ConsPlat cart are
        // on; otherwise a cart response does nothing.
        if (DevelopmentFlags.CONSPLAT_CART_P0.isEnabled() && ProductFlags.CONSPLAT_CART_P0.isEnabled()) {
            if (DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() && ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled() && bookWithNeeded) {
                // Find the class item and get its id
                this.cart?.items?.let { items ->
                    items.firstOrNull {
                        it.type == StandardIdSourceKeys.CLASS_INSTANCE.key
                    }?.let { item ->
                        val id = item.id ?: return
                        val pricingOptionId = cart?.items?.firstOrNull {
                            it.type == CartItem.PRICING_OPTION.value
                        }?.id ?: return

                        // The class instance id and the pricing-option item id are booked together
                        // with checkout, tagged with the current cart id.
                        store.bookWithAndCheckout(BookWithRequest(id, pricingOptionId, getCartTag()))
                    }
                    // A checkout waiting on its payment's authorization holds no cart: it resumes.
                } ?: store.runCheckout(CartEvent.CheckoutRequest(getCartTag()))
            } else {
                store.runCheckout(CartEvent.CheckoutRequest(getCartTag()))
            }
        }
    }

    override fun hasDiscounts(): Boolean = cart?.discounts?.isNotEmpty() ?: false

    override fun hasItems(): Boolean = cart?.items?.isNotEmpty() ?: false

    override fun setCheckoutEnabled() {
        // Deletes the ConsPlat cart through the store.
        store.deleteCart(CartDeleteAction.ConsPlatDeleteCart())
    }

    override suspend fun getConnectCart(
        siteId: Int,
        userId: String?
    ): Cart? {
        // A null userId is sent as an empty string, and any exception from the call, including API
        // errors, yields null.
        return try {
            awaitApiCall<Cart> { onSuccess, onError ->
                SalesApi.getCart(siteId, onSuccess, onError, userId ?: "")
            }
        } catch (e: Exception) {
            null
        }
    }

    override fun canPayWithAccount(): Boolean = false

    override fun refreshAccountPayment() {
        // Toggles the account payment: if the cart offers an Account payment method with an id, it
        // is removed when already selected and added otherwise; with no such method nothing
        // changes.
        val cart = store.cartAndStatus.value?.first?.toCartV2() ?: return

        cart.referenceDetails?.clientPaymentMethods?.find {
            it.type == "Account"
        }?.id?.let { id ->
            if (CartHelper.isAccountPaymentSelected(cart)) {
                store.removePaymentMethodFromCart(CartAction.RemoveStandardPaymentMethod(id))
            } else {
                store.addPaymentMethod(AddPaymentValues.StandardPaymentMethod(id))
            }
        }

    }

    override fun hasSelectedPaymentMethod(): Boolean {
        return selectedPaymentMethod != null
    }

    override fun hasCardOnFile(): Boolean {
        val paymentMethods = cart?.referenceDetails?.clientPaymentMethods
        if (paymentMethods.isNullOrEmpty()) {
            return false
        }

        // True as soon as any offered method has type CreditCard or ExchangeCard, whether or not
        // it is selected.
        return paymentMethods.any {
            listOf("CreditCard", "ExchangeCard").contains(it.type)
        }
    }

    /**
     * Checks if a selected payment method in the cart is a credit card or exchange card,
     * or if the cart is paid by card.
     * @return `true` if there is a card payment, otherwise `false`.
     */
    override fun hasCardPayment(): Boolean {
        val cart = cart ?: return false

        return cart.selectedPaymentMethods.any { payment ->
            CartHelper.findClientPaymentMethod(
                cart = cart,
                selectedPaymentMethod = payment
            )?.type.let {
                // The type is passed through let rather than ?.let, so an unresolved payment gives
                // null, which the list does not contain, and counts as no card.
                listOf(
                    "CreditCard",
                    "ExchangeCard"
                ).contains(it)
            }
        } || PaymentIdHelpers.isPayingByCard(cart)
    }

    /**
     * True only while the store flags the pair's second value as true; a missing value counts as
     * not loading.
     */
    override fun isLoading(): Boolean = store.cartAndStatus.value?.second == true

    override fun onUnsupported() {
        TODO("Not yet implemented")
    }


    override fun hasNoBalanceDue(): Boolean {
        // A balance counts as due only when it is above zero; a null cart, totals or balance
        // counts as none due.
        val hasBalanceDue = cart?.totals?.balanceDue?.let { it.toDouble() > 0.0 } == true

        val hasPaymentMethods = cart?.selectedPaymentMethods?.isNotEmpty() == true

        // With a balance due of 20 and no selected payments the result is true; with payments
        // selected and account selected, one payment gives true and two or more give false; with
        // no balance due the result is false.
        return if (hasBalanceDue) {
            if (hasPaymentMethods) {
                // An account payment may only be the single selected payment method
                if (cart?.let { CartHelper.isAccountPaymentSelected(it) } == true) {
                    cart?.selectedPaymentMethods?.let { it.size > 1 } != true
                } else {
                    cart?.selectedPaymentMethods?.isEmpty() == true
                }
            } else {
                true
            }
        } else {
            false
        }
    }

    override fun clear() {
        store.clearCart()
    }

    override fun getPaymentTotal(type: String): BigDecimal {
        return if (type == "GiftCard") {
            // Gift card amounts are summed as doubles, a null amount adding 0.0, and converted
            // through toString so the BigDecimal keeps the printed decimal, e.g. 10.5 plus 4.25
            // gives exactly 14.75.
            cart?.referenceDetails?.giftCards?.sumOf {
                it.amount ?: 0.0
            }?.let {
                BigDecimal(it.toString())
            } ?: BigDecimal.ZERO
        } else {
            BigDecimal.ZERO
        }
    }

    override fun populatePosCache(posCache: POSCache) {
        val cart = cart ?: return

        // Prefers the first selected payment when it matches an offered method of type CreditCard,
        // and otherwise falls back to any offered method whose details type is CreditCard.
        val creditCard = cart.selectedPaymentMethods.firstOrNull()?.id?.let { cardId ->
            cart.referenceDetails?.clientPaymentMethods?.find { payment ->
                payment.id == cardId && payment.type == "CreditCard"
            }
        } ?: cart.referenceDetails?.clientPaymentMethods?.find {
            it.details?.type == "CreditCard"
        }

        val creditCardId = creditCard?.let { card -> // generate id
            PaymentIdHelpers.generateUniqueIdentifier(card)
        }

        // The generated identifier is the link between the cart's card and the POS cache's payment
        // methods; if no cached method matches, no card line is added.
        val creditCardPayment = posCache.allPaymentMethods.find {
            creditCardId == it.getUniqueIdentifier()
        }

        val paymentBreakdown = PaymentBreakdown(
            totalCost = cart.totals?.total?.let {
                BigDecimal(it.toString())
            } ?: BigDecimal.ZERO
        )

        if (creditCardPayment != null) {
            // The card is recorded as paying the whole cart total, not a share of it.
            paymentBreakdown.addPaymentMethod(
                method = creditCardPayment,
                amountPaying = cart.totals?.total?.let {
                    BigDecimal(it.toString())
                } ?: BigDecimal.ZERO
            )
        }

        // Finds the selected payment whose offered method has type Account.
        val accountId = cart.selectedPaymentMethods.find { selectedPaymentMethod ->
            CartHelper.findClientPaymentMethod(
                cart = cart,
                selectedPaymentMethod = selectedPaymentMethod
            )?.type == "Account"
        }

        if (accountId != null) {
            accountId.id?.let { id ->
                val account = posCache.allPaymentMethods.find { payment ->
                    payment.isAccount
                }
                // The account amount comes from CartHelper for that payment id; a missing amount
                // becomes zero and is then skipped.
                val amountPaying: BigDecimal = CartHelper.getPaymentAmount(cart, id)?.let {
                    BigDecimal(it.toString())
                } ?: BigDecimal.ZERO

                // The account line is added only when the cache holds an account method and the
                // amount is positive, so a card and an account can both appear next to the
                // full-total card line.
                if (account != null && amountPaying > BigDecimal.ZERO) {
                    paymentBreakdown.addPaymentMethod(
                        method = account,
                        amountPaying = amountPaying
                    )
                }
            }
        }

        // The breakdown is set even when it has no payment lines, leaving only the total cost.
        posCache.setPaymentBreakdown(paymentBreakdown)
    }

    /** The cart the store holds is the one checkout pays; its id tags the checkout and book-with calls. */
    private fun getCartTag(): String? = cart?.id

    override fun addToCart(request: AddToCartRequest) {
        // A ConsPlat item starts a new converted cart with its site, location, user and catalog
        // item, a contract adds its product only when productId is not null, and a connect item is
        // ignored.
        when (request) {
            is AddToCartRequest.ConsPlatItem -> store.initializeCart(
                CartInitAction.ConsPlatConvertedInitializeCart(request.siteId, request.locationId, request.userId, request.catalogItem)
            )
            is AddToCartRequest.Contract -> request.productId?.let {
                store.addItemToCart(AddItemValues.CartItemRequest(it))
            }
            is AddToCartRequest.ConnectItem -> Unit
        }
    }

    override fun removePromoCode(userId: String?) {
        // Removes by discount id, while getPromoCode reads the code of the same first promo-code
        // discount.
        cart?.discounts?.find { it.type == DiscountType.PROMO_CODE.value }?.id?.let {
            store.removeDiscountItemFromCart(RemoveDiscountValues.Discount(it))
        }
    }

    override suspend fun lookupGiftCard(code: String, siteId: Int): GiftCardLookupResult {
        return try {
            val paymentMethod = awaitApiCall { onSuccess, onError ->
                SalesApi.getGiftCardPayment(code, siteId, onSuccess, onError)
            }
            // The code is kept only after a successful lookup, so a failed lookup leaves any
            // earlier code in place.
            giftCardCode = code
            GiftCardLookupResult.Success(paymentMethod)
        } catch (e: Exception) {
            GiftCardLookupResult.Failure(e)
        }
    }

    override fun applyGiftCard() {
        // Does nothing until a lookup has succeeded; removeGiftCard does not clear the kept code,
        // so a later call applies it again.
        giftCardCode?.let { store.addPaymentMethod(AddPaymentValues.GiftCard(it)) }
    }

    override fun removeGiftCard() {
        store.removePaymentMethodFromCart(CartAction.RemoveGiftCards)
    }

    /**
     * Reads the cart's own gift cards, unlike getPaymentTotal, which sums the reference details'
     * gift cards.
     */
    override fun isGiftCardApplied(): Boolean = cart?.giftCards?.isNotEmpty() == true

    override fun isAccountCreditApplied(): Boolean = cart?.let { CartHelper.isAccountPaymentSelected(it) } == true

    // The ConsPlat cart is paid by card or account; third-party methods go through the connect cart.
    override fun getSelectedApmType(): String? = null

    override fun getApmName(): String? = null

    override fun getGooglePayToken(): String? = null

    /**
     * A null cart, totals or balance becomes zero.
     */
    override fun getBalanceDue(): BigDecimal =
        cart?.totals?.balanceDue?.let { BigDecimal(it.toString()) } ?: BigDecimal.ZERO

    /**
     * A zero or negative balance counts as covered, which includes a cart with no totals, since
     * that reads as zero.
     */
    override fun isCoveredByBalances(): Boolean = getBalanceDue() <= BigDecimal.ZERO

    override fun shouldShowBalances(): Boolean = false
}
