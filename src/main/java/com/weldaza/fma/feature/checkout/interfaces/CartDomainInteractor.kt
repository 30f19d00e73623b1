/*
 * Declares what the checkout asks of one cart service and the commands it sends, without the
 * checkout knowing whether the cart lives on ConsPlat or connect. The connect implementation reads
 * most answers from the repository's latest cart state and sends every command to the repository,
 * so an answer reflects whatever state was last published. Only submitPromoCode, lookupGiftCard
 * and getConnectCart suspend; the rest return at once.
 */
package com.weldaza.fma.feature.checkout.interfaces

import app.cart.model.CartInitAction
import app.cart.model.CartState
import app.cart.model.PromoResult
import cart.AddToCartRequest
import cart.GiftCardLookupResult
import com.galrelor.android.api.sales.model.pos.cart.Cart
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.util.POSCache
import java.math.BigDecimal

/**
 * The checkout screen's questions and commands about the cart of one cart service (ConsPlat or
 * connect); the cart itself is the app's CartRepository.
 */
interface CartDomainInteractor {
    fun getServiceType(): CartServiceType
    fun initialize(initializeValues: CartInitAction)
    fun addToCart(request: AddToCartRequest)
    fun reapplyPromoCode(userId: String?)
    fun getPromoCode(): String?
    suspend fun submitPromoCode(inputtedCode: String?): PromoResult
    fun removePromoCode(userId: String?)
    suspend fun lookupGiftCard(code: String, siteId: Int): GiftCardLookupResult
    fun applyGiftCard()
    fun removeGiftCard()
    fun isGiftCardApplied(): Boolean
    fun isAccountCreditApplied(): Boolean
    fun getPricingOptionName(lastCart: CartState.CartResponseType): String
    fun getCreditCardId(): String?
    fun getSelectedPaymentMethodId(): String?
    fun getSelectedApmType(): String?
    fun getApmName(): String?
    fun getGooglePayToken(): String?
    fun getCreditBalance(): BigDecimal
    fun getBalanceDue(): BigDecimal
    /**
     * Receives the cart response, the user and whether a book-with step is needed. The connect
     * implementation starts checkout on its current cart.
     */
    fun onCartResponse(cartResponse: CartState.CartResponseType, userId: String?, bookWithNeeded: Boolean)
    fun hasDiscounts(): Boolean
    fun hasItems(): Boolean
    fun setCheckoutEnabled()
    suspend fun getConnectCart(siteId: Int, userId: String?): Cart?
    fun canPayWithAccount(): Boolean
    fun refreshAccountPayment()
    fun hasSelectedPaymentMethod(): Boolean
    fun hasCardOnFile(): Boolean
    fun hasCardPayment(): Boolean
    fun isCoveredByBalances(): Boolean
    fun shouldShowBalances(): Boolean
    fun isLoading(): Boolean
    fun onUnsupported()
    fun hasNoBalanceDue(): Boolean
    fun clear()
    /**
     * type is a payment method type string. The connect implementation matches it exactly; for
     * example, getCreditBalance passes "Account".
     */
    fun getPaymentTotal(type: String): BigDecimal
    fun populatePosCache(posCache: POSCache)
}
