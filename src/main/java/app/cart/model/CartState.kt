package app.cart.model

import com.galrelor.android.api.sales.model.pos.cart.Cart
import com.lorrenor.consplat.data.CartV2
import com.weldaza.fma.core.domain.ClassEntity

/**
 * What a cart call ended in. Every state is a CartResponseType; Response holds the carts.
 */
sealed class CartState {
    sealed class CartResponseType : CartState()
    sealed class Response : CartResponseType()

    data class CartV2Response(val cart: CartV2) : Response()
    data class ConnectCartResponse(val cart: Cart) : Response()
    data class CallbackCartResponse(val callback: PaymentCompletionCallback) : CartResponseType()
    data class AuthorizationChallenged(val authorizationUrl: String?) : CartResponseType()
    data class ErrorResponse(val error: CheckoutResult) : CartResponseType()
    class EmptyResponse : CartResponseType()
    data class Unsupported(val reason: String? = null) : CartResponseType()
    /** A class the cart call changed: shown on its own screen when shouldNavigate, else in place. */
    data class ClassResponse(val classEntity: ClassEntity, val shouldNavigate: Boolean) : CartResponseType()
}

/** The ConsPlat cart a state holds, if it holds one. */
fun CartState.toCartV2(): CartV2? = (this as? CartState.CartV2Response)?.cart

/**
 * Handed out when a checkout has completed; complete tells whoever waits whether it succeeded.
 */
class PaymentCompletionCallback(val cart: CartV2) {
    var succeeded: Boolean? = null
        private set

    fun complete(success: Boolean) {
        succeeded = success
    }
}
