package cartmodel

import com.lorrenor.consplat.data.enums.CartStatus

/** Why a checkout ended without completing. */
sealed class CheckoutErrorState {
    data class Error(val status: CartStatus? = null, val error: String? = null) : CheckoutErrorState()
}

sealed class RemoveDiscountValues {
    data class Discount(val discountId: String) : RemoveDiscountValues()
}

sealed class UpdateCartValues

/** An appointment item of the cart as it is edited: PUT /carts/{cartId}/items/{cartItemId}. */
data class UpdateItemRequest(
    val cartItemId: String,
    val serviceId: String,
    val staffId: String,
    val startDateTime: String,
    val note: String,
    val addOnServiceIds: List<String>
)
