/*
 * Builds a screen's checkout block from a CheckoutSelection. Without a cart the block is idle and
 * empty. Otherwise ConsPlatCartMapper turns the cart into line items and a total due, and both
 * stay blank when the cart hides prices.
 */
package checkout

import android.content.Context
import app.cart.model.CartState
import app.checkout.cart.ConsPlatCartMapper
import cartmodel.CartUiState
import com.weldaza.fma.views.viewmodels.CheckoutSelection

/** The checkout block of a screen: the selection's cart lines and, when prices show, its total. */
class CheckoutStateMapper {
    fun map(selection: CheckoutSelection, context: Context): CartUiState.Content {
        // With no cart the result has Idle status, no line items and a null total.
        val checkoutCart = selection.cart ?: return CartUiState.Content(CartUiState.Status.Idle)
        val cartState = CartState.CartV2Response(checkoutCart.cart)
        val mapper = ConsPlatCartMapper()
        // Each line shows the item's name and session type, with no option choice; its price is an
        // empty string when showPrices is false.
        val lines = mapper.getCheckoutItems(selection.checkoutType, cartState).items.map {
            CartUiState.Details.LineItem(
                title = it.name,
                secondaryText = it.sessionType.orEmpty(),
                selectedOption = null,
                optionsCount = 0,
                price = if (checkoutCart.showPrices) it.formattedPrice else "",
                isPass = false
            )
        }
        // The total is null when prices are hidden. Otherwise it is totalDue from getTotals,
        // called with the cart's showTaxes flag negated.
        return CartUiState.Content(
            status = CartUiState.Status.Idle,
            details = CartUiState.Details(lines),
            total = mapper.getTotals(cartState, !checkoutCart.showTaxes).totalDue.takeIf { checkoutCart.showPrices }
        )
    }
}
