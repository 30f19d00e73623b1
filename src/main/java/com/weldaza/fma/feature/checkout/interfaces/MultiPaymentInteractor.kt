package com.weldaza.fma.feature.checkout.interfaces

import app.cart.model.CartState
import app.cart.model.ReplacePaymentsValues

/**
 * Replaces the payments of the current cart, on the cart service in use.
 */
interface MultiPaymentInteractor {
    suspend fun replacePayments(
        values: ReplacePaymentsValues,
        currentApiService: CartApiService,
        currentCartState: CartState
    ): CartState
}
