package com.weldaza.fma.views.viewmodels

import app.cart.model.CartState

/** One-off things the checkout screen is told: errors to show, a payment method to ask for, the end. */
sealed class CheckoutEvent {
    object PaymentMethodRequired : CheckoutEvent()
    object CheckoutCompleted : CheckoutEvent()
    data class Error(val messageRes: Int) : CheckoutEvent()
    data class CheckoutFailed(val response: CartState.ErrorResponse) : CheckoutEvent()
    data class GenericError(val response: CartState.ErrorResponse) : CheckoutEvent()
    data class UnsupportedCart(val reason: String) : CheckoutEvent()
    /** The payment waits on the member's authorization, at this page. */
    data class AuthorizationRequired(val authorizationUrl: String) : CheckoutEvent()
}
