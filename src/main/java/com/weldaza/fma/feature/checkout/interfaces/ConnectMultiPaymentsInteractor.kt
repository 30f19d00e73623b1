package com.weldaza.fma.feature.checkout.interfaces

import app.cart.model.CartAction
import app.cart.model.CartState
import app.cart.model.ReplacePaymentsValues

/**
 * On a connect cart: removes the cart's payments, then adds the given ones; the first error ends it.
 */
open class ConnectMultiPaymentsInteractor : MultiPaymentInteractor {
    override suspend fun replacePayments(
        values: ReplacePaymentsValues,
        currentApiService: CartApiService,
        currentCartState: CartState
    ): CartState {
        var cartState = currentCartState
        (currentCartState as? CartState.ConnectCartResponse)?.cart?.payments?.forEach { payment ->
            payment.id?.let { id ->
                cartState = currentApiService.removePaymentMethodFromCart(CartAction.RemoveConnectPaymentMethod("", null, id))
                if (cartState is CartState.ErrorResponse) return cartState
            }
        }
        values.payments.forEach { payment ->
            cartState = currentApiService.addPaymentMethod(payment)
            if (cartState is CartState.ErrorResponse) return cartState
        }
        return cartState
    }
}

/** The connect interactor the service-fee logic chooses; it replaces payments the same way. */
class ConnectMultiPaymentsInteractorV2 : ConnectMultiPaymentsInteractor()
