package carthelpers

import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod
import com.lorrenor.consplat.data.Guest

/**
 * Lookups on a ConsPlat cart.
 */
object CartHelper {
    /** The cart's guest that stands for the given user, by identity or client id. */
    fun findGuest(cart: CartV2, userIdentityId: String): Guest? =
        cart.guests.firstOrNull { it.identityUserId == userIdentityId || it.clientId == userIdentityId }

    /** Whether the cart has anything left to pay. */
    fun requiresPayment(cart: CartV2): Boolean = (cart.totals?.total ?: 0.0) > 0.0

    /** A cart the server has made and that holds items. */
    fun isValidCart(cart: CartV2): Boolean = !cart.id.isNullOrEmpty() && cart.items.isNotEmpty()

    /** The client's payment method with the given id. */
    fun findPaymentMethod(cart: CartV2, paymentMethodId: String): ClientPaymentMethod? =
        cart.referenceDetails?.clientPaymentMethods?.firstOrNull { it.id == paymentMethodId }
}
