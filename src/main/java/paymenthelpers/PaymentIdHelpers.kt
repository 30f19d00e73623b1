package paymenthelpers

import carthelpers.CartHelper
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod
import com.lorrenor.consplat.data.SelectedPaymentMethod
import com.lorrenor.consplat.data.enums.CartStatus

/**
 * Questions about the payments of a ConsPlat cart.
 */
object PaymentIdHelpers {
    /** A cart that only takes a payment: it holds no items. */
    fun isPaymentOnly(cart: CartV2): Boolean = cart.items.isEmpty()

    /** A method the app names and draws itself (an APM or the account): it has no card details. */
    fun isUiDataMethod(paymentMethod: ClientPaymentMethod): Boolean = paymentMethod.details == null

    /** A card, described by its details (card type, last four digits). */
    fun isDetailedMethod(paymentMethod: ClientPaymentMethod): Boolean = paymentMethod.details != null

    /** The checkout waits on the client to authorize the payment. */
    fun isPaymentPending(cart: CartV2): Boolean = cart.status == CartStatus.AUTHORIZATION_CHALLENGED.key

    /** The standard id of the client's payment method, if the cart lists it. */
    fun getStandardPaymentId(cart: CartV2, paymentMethodId: String): String? =
        CartHelper.findPaymentMethod(cart, paymentMethodId)?.id

    /** The cart is paid by a card of the client's. */
    fun isPayingByCard(cart: CartV2): Boolean =
        cart.selectedPaymentMethods.any { toClientPaymentMethod(it, cart)?.let(::isCreditCard) == true }

    fun toClientPaymentMethod(payment: SelectedPaymentMethod, cart: CartV2): ClientPaymentMethod? =
        CartHelper.findClientPaymentMethod(cart, payment)

    fun isCreditCard(paymentMethod: ClientPaymentMethod): Boolean =
        paymentMethod.type == "CreditCard" || paymentMethod.details?.type == "CreditCard"

    /** The identifier a point-of-sale payment method of the same card has (its getUniqueIdentifier). */
    fun generateUniqueIdentifier(card: ClientPaymentMethod): String = "${card.type}:${card.name}"
}
