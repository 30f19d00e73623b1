/*
 * Sealed outcome of a checkout: idle, completed, cleared, or one of several error kinds, each
 * carrying its own payload.
 */
package app.cart.model

import cartmodel.CheckoutErrorState
import com.lorrenor.consplat.data.ConsPlatApiError
import com.lorrenor.consplat.networking.util.ApiError

sealed class CheckoutResult {
    object Idle : CheckoutResult()
    object Completed : CheckoutResult()

    data class CheckoutError(val cartState: CheckoutErrorState) : CheckoutResult()
    data class ReturnPayloadError(val errorMessage: String) : CheckoutResult()
    /**
     * Both fields default to null, so an instance may carry an exception, an API error, both, or
     * neither.
     */
    data class PromoCodeError(
        val exception: Exception? = null,
        val consplatApiError: ConsPlatApiError? = null
    ) : CheckoutResult()
    data class GiftCardError(val error: ApiError) : CheckoutResult()
    data class ThrowableErrors(val errorMessage: String) : CheckoutResult()
    data class ServerError(val errorMessage: String? = null) : CheckoutResult()

    object Cleared : CheckoutResult()
}
