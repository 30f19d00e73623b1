/*
 * Declares the app's single cart. Every command returns at once, and its outcome is published as a
 * new (cart state, loading) pair on cartAndStatus. Readers such as ConnectCartDomainInteractor
 * read that pair through its current value instead of waiting on the call. Only bookWithMultiples
 * suspends.
 */
package com.weldaza.fma.feature.checkout.interfaces

import androidx.lifecycle.LiveData
import app.cart.model.AddItemValues
import app.cart.model.AddMultipleItemValues
import app.cart.model.AddPaymentValues
import app.cart.model.AddPromoValues
import app.cart.model.BookWithRequest
import app.cart.model.CartAction
import app.cart.model.CartDeleteAction
import app.cart.model.CartEvent
import app.cart.model.CartInitAction
import app.cart.model.CartServiceInput
import app.cart.model.CartState
import app.cart.model.CurrentCartValues
import app.cart.model.RemoveAllItemsRequestType
import app.cart.model.ReplacePaymentsValues
import app.cart.model.UpdateItemRequestType
import cartmodel.RemoveDiscountValues
import com.lorrenor.consplat.data.enums.GuestType
import com.weldaza.fma.feature.checkout.CartServiceType

/**
 * The app's one cart: calls return at once, and their results arrive through cartAndStatus as
 * (cart state, loading).
 */
interface CartRepository {
    /**
     * first is the cart state and may be null. second is the loading flag:
     * ConnectCartDomainInteractor.isLoading answers true only when it is true, and treats a
     * missing pair as not loading.
     */
    val cartAndStatus: LiveData<Pair<CartState?, Boolean>>
    fun getCartServiceType(): CartServiceType
    fun switchCartService(cartServiceInput: CartServiceInput)
    fun initializeCart(initializeCartValues: CartInitAction)
    fun getCurrentCart(currentCartValues: CurrentCartValues)
    fun addItemToCart(addItemValues: AddItemValues)
    fun addMultipleItemsToCart(addMultipleItemValues: AddMultipleItemValues)
    fun updateCartItem(updateItemRequestType: UpdateItemRequestType)
    fun removeAllItemsFromCart(removeAllItemsRequestType: RemoveAllItemsRequestType)
    fun addPaymentMethod(addPaymentValues: AddPaymentValues)
    fun replacePaymentMethod(passedAddPaymentValues: AddPaymentValues)
    /**
     * Takes a whole set of payments at once. Given the current cart state, the
     * MultiPaymentInteractor implementations remove the cart's payments and then add these,
     * stopping at the first error.
     */
    fun replacePayments(values: ReplacePaymentsValues)
    fun removePaymentMethodFromCart(removePaymentMethodValues: CartAction)
    fun addPromotionalCodeToCart(addPromoValues: AddPromoValues)
    fun removeDiscountItemFromCart(removeDiscountValues: RemoveDiscountValues)
    fun quickBook(siteId: String, userId: String, classId: Long, isWaitlisting: Boolean)
    suspend fun bookWithMultiples(bookWithRequestList: List<BookWithRequest>)
    fun bookWithAndCheckout(bookWithRequest: BookWithRequest)
    fun reassignAllUsersItems(previousUserId: String, newUserId: String, guestType: GuestType)
    fun runCheckout(checkoutValues: CartEvent)
    fun deleteCart(deleteCartValues: CartDeleteAction)
    /**
     * Takes no argument, unlike deleteCart. The connect interactor's clear and onUnsupported both
     * call it.
     */
    fun clearCart()
}
