/*
 * Lists the outcomes a purchase flow can reach: three singletons for dismissal, success and
 * cancellation, a redirect carrying an authentication URL, and three error forms. The error forms
 * differ in how the error is carried: as a string resource id, or as a cart error response shown
 * as a banner or as a dialog.
 */
package com.weldaza.fma.views.viewmodels

import androidx.compose.runtime.internal.StabilityInferred

import app.cart.model.CartState
import com.lorrenor.consplat.networking.util.ApiError

sealed interface PurchaseState {
    @StabilityInferred(parameters = 0)
    object Dismissed : PurchaseState

    @StabilityInferred(parameters = 0)
    object Succeeded : PurchaseState

    @StabilityInferred(parameters = 0)
    object Cancelled : PurchaseState

    @StabilityInferred(parameters = 0)
    class AuthenticationRedirect(
        val authenticationRedirectUrl: String
    ) : PurchaseState

    // errorType is accepted but not kept
    @StabilityInferred(parameters = 0)
    class ErrorMessage(val errorStringId: Int,
                            errorType: ApiError? = null) : PurchaseState

    @StabilityInferred(parameters = 0)
    class ErrorBanner(val error: CartState.ErrorResponse) : PurchaseState

    @StabilityInferred(parameters = 0)
    class ErrorDialog(val error: CartState.ErrorResponse) : PurchaseState
}
