/*
 * Each cart service supplies its own implementation, named by getCartServiceType. The checkout
 * screen asks it for one row state at a time from the current CartState. That is why each create
 * method takes the whole state and picks out what it needs.
 */
package mapper

import android.content.Context
import app.cart.model.CartState
import app.checkout.cart.CartPaymentItem
import cart.CheckoutState
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.views.viewmodels.CheckoutSelection
import com.weldaza.fma.views.viewmodels.CheckoutType

/** Builds the checkout screen's rows from the cart of one cart service. */
interface CheckoutViewModelFactory {
    fun getCartServiceType(): CartServiceType
    /**
     * The name given here is the fallback label that implementations may use for items and item
     * details, so it must be set before those rows are built.
     */
    fun setItemName(name: String?)
    fun createSummary(cartState: CartState): CheckoutState.Summary?
    fun createTaxes(cartState: CartState, taxIncluded: Boolean): CheckoutState.Taxes
    fun createGiftCard(cartState: CartState): CheckoutState.GiftCard
    fun createAccountCredit(cartState: CartState): CheckoutState.AccountCredit?
    fun createLineItems(checkoutType: CheckoutType?, cartState: CartState): CheckoutState.LineItems
    fun createCheckoutStatus(cartState: CartState): CheckoutState.CheckoutStatus
    fun createPaymentMethodRow(payment: CartPaymentItem): CheckoutState.Billing
    fun createItemDetails(selection: CheckoutSelection, context: Context): CheckoutState.ItemDetails
}
