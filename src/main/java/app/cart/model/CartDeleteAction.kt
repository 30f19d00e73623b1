/*
 * Sealed set of cart-deletion requests: one variant carries site, optional user and an abandon
 * reason, and the other only a deletion-mode flag.
 */
package app.cart.model

import com.galrelor.android.api.sales.model.pos.cart.CartAbandonReason

sealed class CartDeleteAction {
    data class ConnectDeleteCart(
        val siteId: Int,
        val userId: String?,
        val reason: CartAbandonReason
    ) : CartDeleteAction()

    data class ConsPlatDeleteCart(
        val harshDelete: Boolean = true
    ) : CartDeleteAction()
}
