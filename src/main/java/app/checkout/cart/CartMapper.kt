/*
 * Each implementation turns the CartState of one cart service, named by serviceType, into the UI
 * models of the checkout screen, with one method per section. CartPaymentItem lets the payment row
 * be built either from a whole CartV2 cart or from one connected payment item.
 */
package app.checkout.cart

import app.cart.model.CartState
import app.cart.model.CartUiModels
import com.lorrenor.consplat.data.CartV2
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.views.viewmodels.CheckoutType

/**
 * Turns the cart of one cart service into what the checkout screen shows.
 */
interface CartMapper {
    val serviceType: CartServiceType

    fun getGiftCardSummary(cartState: CartState): CartUiModels.GiftCardSummary
    fun getAccountInfo(cartState: CartState): CartUiModels.AccountInfo?
    fun setCartId(id: String)
    fun getPromoInfo(cartState: CartState): CartUiModels.PromoInfo
    fun getCheckoutItems(checkoutType: CheckoutType?, cartState: CartState): CartUiModels.CheckoutItems
    /**
     * This is the only getter that accepts a null CartState.
     */
    fun getDisclaimer(cartState: CartState?): CartUiModels.Disclaimer
    fun getTotals(cartState: CartState, taxIncluded: Boolean): CartUiModels.Totals
    fun getPaymentSummary(cartPaymentItem: CartPaymentItem): CartUiModels.PaymentItem
}

/** The payment the payment row is built from. */
sealed class CartPaymentItem {
    data class WithCart(val cart: CartV2) : CartPaymentItem()
    data class ConnectPayment(val payment: com.galrelor.android.api.sales.model.payments.CartPaymentItem) : CartPaymentItem()
}
