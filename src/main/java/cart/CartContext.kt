package cart

import app.cart.model.CartServiceInput
import com.lorrenor.consplat.data.CartV2
import com.weldaza.fma.feature.checkout.interfaces.CartRepository

/**
 * Where a cart is started: a class's site and location. A class is carted on the ConsPlat cart,
 * the cart service's default; the class item then names its own site and location.
 */
sealed class CartContext {
    data class Site(val siteId: Long, val locationId: String) : CartContext()
}

/** Puts the cart on the service the context's items are carted with. */
fun CartRepository.initialize(context: CartContext) {
    when (context) {
        is CartContext.Site -> switchCartService(CartServiceInput.Default)
    }
}

/** The single-use token of a checked-out cart: the id of the payment it was paid with. */
fun CartV2.toSingleUseTokenNonce(): String? = selectedPaymentMethods.firstOrNull()?.paymentId
