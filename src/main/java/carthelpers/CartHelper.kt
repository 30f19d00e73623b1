package carthelpers

import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.PassDetails
import com.lorrenor.consplat.data.PricingOption
import com.lorrenor.consplat.data.ClientPaymentMethod
import com.lorrenor.consplat.data.Guest
import com.lorrenor.consplat.data.Items
import com.lorrenor.consplat.data.PricingOptionReference
import com.lorrenor.consplat.data.SelectedPaymentMethod
import com.lorrenor.consplat.data.ServiceReference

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

    /** The client's payment method a selected payment stands for. */
    fun findClientPaymentMethod(cart: CartV2, selectedPaymentMethod: SelectedPaymentMethod): ClientPaymentMethod? =
        selectedPaymentMethod.paymentMethodId?.let { findPaymentMethod(cart, it) }

    /** Whether the client's account is among the selected payments. */
    fun isAccountPaymentSelected(cart: CartV2): Boolean =
        cart.selectedPaymentMethods.any { findClientPaymentMethod(cart, it)?.type == "Account" }

    /** The cart's items of one type (CartItem.value). */
    fun getItemsByType(cart: CartV2, type: String): List<Items> = cart.items.filter { it.type == type }

    /** The amount the totals allocate to a selected payment. */
    fun getPaymentAmount(cart: CartV2, paymentId: String): Double? =
        cart.totals?.details?.paymentSources?.firstOrNull { it.paymentId == paymentId }?.amount

    /** The pricing option a service item is booked with (the option item's reference). */
    fun findPricingOptionId(cart: CartV2, cartItemId: String?): String? =
        cart.items.firstOrNull { it.id == cartItemId }?.bookWithItemId
            ?.let { optionItemId -> cart.items.firstOrNull { it.id == optionItemId }?.referenceId }

    /** The id of the pricing option's reference in the cart's reference details. */
    fun findPricingOptionRef(cart: CartV2, pricingOptionId: String?): String? =
        findPricingOption(cart, pricingOptionId)?.id

    fun findPricingOption(cart: CartV2, pricingOptionId: String?): PricingOptionReference? =
        cart.referenceDetails?.pricingOptions?.firstOrNull { it.id == pricingOptionId }

    fun findServiceReference(cart: CartV2, serviceId: String): ServiceReference? =
        cart.referenceDetails?.services?.firstOrNull { it.id == serviceId }

    /** What the client's account credit pays of the cart, if the account is selected. */
    fun getCreditsApplied(cart: CartV2): Double? =
        cart.totals?.details?.paymentSources
            ?.filter { source -> source.paymentId?.let { findPaymentMethod(cart, it) }?.type == "Account" }
            ?.takeIf { it.isNotEmpty() }
            ?.sumOf { it.amount ?: 0.0 }

    fun getAmountDue(cart: CartV2): Double? = cart.totals?.amountDue

    /** The purchase options that can pay for the cart item. */
    fun getPricingOptionsForItem(cart: CartV2, cartItemId: String): List<PricingOption> =
        cart.referenceDetails?.pricingOptions?.firstOrNull { it.id == cartItemId }?.items.orEmpty()

    /** The client's passes that can pay for the cart item. */
    fun getPassesForItem(cart: CartV2, cartItemId: String): List<PassDetails> =
        cart.referenceDetails?.passes?.firstOrNull { it.id == cartItemId }?.passes.orEmpty()

    fun firstPricingOption(options: List<PricingOption>): PricingOption? = options.firstOrNull()

    /** The name of what the cart item books or buys: its service, or its pricing option. */
    fun getCartItemName(cart: CartV2, cartItemId: String): String? {
        val item = cart.items.firstOrNull { it.id == cartItemId } ?: return null
        val referenceId = item.referenceId ?: return null
        return findServiceReference(cart, referenceId)?.name ?: findPricingOption(cart, referenceId)?.name
    }
}
