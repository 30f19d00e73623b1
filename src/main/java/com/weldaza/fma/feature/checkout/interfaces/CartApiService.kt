/*
 * Declares the calls a single cart backend answers. Each call suspends until the backend replies
 * and returns the cart state it ended in. The multi-payment interactors chain these calls, passing
 * each returned state on and stopping at the first CartState.ErrorResponse.
 */
package com.weldaza.fma.feature.checkout.interfaces

import app.cart.model.AddItemValues
import app.cart.model.AddPaymentValues
import app.cart.model.AddPromoValues
import app.cart.model.BookWithRequest
import app.cart.model.CartAction
import app.cart.model.CartDeleteAction
import app.cart.model.CartEvent
import app.cart.model.CartInitAction
import app.cart.model.CartState
import app.cart.model.CurrentCartValues
import app.cart.model.RemoveItemValues
import app.cart.model.UpdateItemRequestType
import cartmodel.RemoveDiscountValues
import cartmodel.UpdateCartValues

/**
 * One cart backend (ConsPlat or Connect) as the cart repository drives it; each call answers the
 * cart state it ended in.
 */
interface CartApiService {
    suspend fun initializeCart(initializeCartValues: CartInitAction): CartState
    /**
     * furtherProcessingRequired defaults to false. addItemToCart, addPaymentMethod and
     * removePaymentMethodFromCart take the same optional flag.
     */
    suspend fun getCurrentCart(currentCartValues: CurrentCartValues, furtherProcessingRequired: Boolean = false): CartState
    suspend fun addClassToCart(siteId: String, userId: String, classId: Long, isWaitlisting: Boolean): CartState
    suspend fun addItemToCart(addItemValues: AddItemValues, furtherProcessingRequired: Boolean = false): CartState
    suspend fun removeItemFromCart(removeItemValues: RemoveItemValues): CartState
    suspend fun updateCartItem(updateItemRequestType: UpdateItemRequestType): CartState
    suspend fun updateCart(updateCartValues: UpdateCartValues): CartState
    suspend fun addPaymentMethod(addPaymentValues: AddPaymentValues, furtherProcessingRequired: Boolean = false): CartState
    suspend fun removePaymentMethodFromCart(removePaymentMethodValues: CartAction, furtherProcessingRequired: Boolean = false): CartState
    suspend fun addPromotionalCodeToCart(addPromoValues: AddPromoValues): CartState
    suspend fun removeDiscountItemFromCart(removeDiscountValues: RemoveDiscountValues): CartState
    /**
     * pricingCartItemId is nullable, so a service item can be booked without naming a pricing
     * item.
     */
    suspend fun bookWith(serviceCartItemId: String, pricingCartItemId: String?): CartState
    suspend fun bookWithMultiples(bookWithRequestList: List<BookWithRequest>): CartState
    suspend fun runCheckout(checkoutValues: CartEvent): CartState
    /**
     * This is the only call that answers no cart state, so a caller learns nothing about the cart
     * from it.
     */
    suspend fun deleteCart(deleteCartValues: CartDeleteAction)
}
