/*
 * Turns a connect cart response into checkout rows, formatting every amount with one currency
 * formatter. Each cart-reading method returns an empty or default row when the state is not a
 * ConnectCartResponse. Gift card, account credit and checkout status have no connect data here and
 * always come back empty, null or idle. setItemName sets the only mutable state, used as the
 * fallback item name and as the item-details label.
 */
package mapper

import android.content.Context
import app.cart.model.CartState
import app.cart.model.CartUiModels
import app.checkout.cart.CartPaymentItem
import cart.CheckoutState
import com.galrelor.connect.utils.POSPaymentUtils
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.views.viewmodels.CheckoutSelection
import com.weldaza.fma.views.viewmodels.CheckoutType

/** The checkout rows of a connect (Sales) cart: its items, its total and the payment on it. */
class ConnectCartMapper : CheckoutViewModelFactory {
    /**
     * Null until setItemName is called; createLineItems and createItemDetails read it, so calling
     * them earlier leaves item names empty and the line item type Empty.
     */
    private var itemName: String? = null
    private val currencyFormatter = POSPaymentUtils.getCurrencyFormatter()

    override fun getCartServiceType(): CartServiceType = CartServiceType.CONNECT

    override fun setItemName(name: String?) {
        itemName = name
    }

    /**
     * Only the first discount is shown; a cart without discounts, or a state that is not a connect
     * cart, gives no summary.
     */
    override fun createSummary(cartState: CartState): CheckoutState.Summary? =
        (cartState as? CartState.ConnectCartResponse)?.cart?.discounts?.firstOrNull()?.let {
            CheckoutState.Summary(
                CartUiModels.PromoInfo(
                    description = it.catalogDiscountItem?.description,
                    promoCode = it.catalogDiscountItem?.code.orEmpty(),
                    formattedPromoDiscount = currencyFormatter.format(it.amount),
                    isAvailable = false
                )
            )
        }

    override fun createTaxes(cartState: CartState, taxIncluded: Boolean): CheckoutState.Taxes {
        val cart = (cartState as? CartState.ConnectCartResponse)?.cart ?: return CheckoutState.Taxes()
        return CheckoutState.Taxes(
            CartUiModels.Totals(
                subTotal = currencyFormatter.format(cart.subTotal),
                totalDue = currencyFormatter.format(cart.total),
                isTaxIncluded = taxIncluded
            )
        )
    }

    override fun createGiftCard(cartState: CartState): CheckoutState.GiftCard = CheckoutState.GiftCard()

    override fun createAccountCredit(cartState: CartState): CheckoutState.AccountCredit? = null

    override fun createLineItems(checkoutType: CheckoutType?, cartState: CartState): CheckoutState.LineItems {
        val cart = (cartState as? CartState.ConnectCartResponse)?.cart ?: return CheckoutState.LineItems()
        // A null items list yields a LineItems row with no items; an item without its own name
        // takes itemName, or an empty string.
        return CheckoutState.LineItems(cart.items.orEmpty().map {
            CartUiModels.CheckoutItems.Item(
                name = it.name ?: itemName.orEmpty(),
                description = null,
                sessionType = null,
                quantity = it.quantity,
                formattedPrice = currencyFormatter.format(it.price),
                shouldStrikeThrough = false
            )
        })
    }

    override fun createCheckoutStatus(cartState: CartState): CheckoutState.CheckoutStatus = CheckoutState.CheckoutStatus.Idle()

    override fun createPaymentMethodRow(payment: CartPaymentItem): CheckoutState.Billing {
        // A payment that is not a ConnectPayment, or has no method, gives a Billing row with a
        // null id and a null name.
        val method = (payment as? CartPaymentItem.ConnectPayment)?.payment?.paymentMethod
        return CheckoutState.Billing(paymentId = method?.id, paymentName = method?.name, isAccountCreditApplied = true)
    }

    /**
     * The currency code and symbol come from the formatter's currency; both are empty when it has
     * none.
     */
    override fun createItemDetails(selection: CheckoutSelection, context: Context): CheckoutState.ItemDetails =
        CheckoutState.ItemDetails(
            lineItemType = itemName?.let { CheckoutState.LineItem.Named(it) } ?: CheckoutState.LineItem.Empty,
            currency = currencyFormatter.currency?.currencyCode.orEmpty(),
            currencyAmount = "",
            count = "1",
            currencyType = currencyFormatter.currency?.symbol.orEmpty()
        )
}
