/*
 * Replaces a ConsPlat cart's payments one call at a time, passing each returned cart state into
 * the next step. It stops at the first ErrorResponse, so a mid-way failure leaves only the earlier
 * removals or additions applied.
 */
package com.weldaza.fma.feature.checkout.interfaces

import app.cart.model.CartAction
import app.cart.model.CartState
import app.cart.model.ReplacePaymentsValues
import app.cart.model.toCartV2

/**
 * On a ConsPlat cart: removes the selected payment methods, then adds the given ones; the first
 * error ends it.
 */
class ConsplatMultiplePaymentInteractor : MultiPaymentInteractor {
    override suspend fun replacePayments(
        values: ReplacePaymentsValues,
        currentApiService: CartApiService,
        currentCartState: CartState
    ): CartState {
        var cartState = currentCartState
        // Removes only the original state's selected methods. Entries without a paymentMethodId
        // are skipped, and a state that toCartV2 cannot read removes nothing.
        currentCartState.toCartV2()?.selectedPaymentMethods?.forEach { payment ->
            payment.paymentMethodId?.let { id ->
                cartState = currentApiService.removePaymentMethodFromCart(CartAction.RemoveStandardPaymentMethod(id))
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
