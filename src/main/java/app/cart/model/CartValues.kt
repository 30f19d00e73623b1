/*
 * Defines the request values passed to the cart repository and its services as sealed hierarchies,
 * so a handler's when can cover each case. Items are added by pricing option or as appointments,
 * and payments by kind of method. CartServiceInput has ConsPlat, Connect and default variants, and
 * each non-default variant carries a site and a user.
 */
package app.cart.model

import cartmodel.UpdateItemRequest

// The values the cart repository and its services are called with.

sealed class AddItemValues {
    /**
     * quantity defaults to 1 and serviceCartItemId to null, so a plain add needs only the pricing
     * option id.
     */
    data class CartItemRequest(
        val pricingOptionId: String,
        val quantity: Int = 1,
        val serviceCartItemId: String? = null
    ) : AddItemValues()

    data class AppointmentRequest(val appointment: UpdateItemRequest) : AddItemValues()
}

sealed class AddMultipleItemValues {
    /**
     * items may be null as well as empty.
     */
    data class MultipleItemsRequest(val items: List<AddItemValues>?) : AddMultipleItemValues()
}

sealed class AddPaymentValues {
    data class StandardPaymentMethod(val paymentMethodId: String) : AddPaymentValues()
    data class ExistingPaymentMethod(val paymentMethodId: String) : AddPaymentValues()
    data class GiftCard(val cardNumber: String) : AddPaymentValues()
    /**
     * PromoCode is the only payment value that takes a nullable field.
     */
    data class PromoCode(val code: String?) : AddPaymentValues()
    data class ConnectPaymentMethod(val type: String, val standardId: String?) : AddPaymentValues()
}

sealed class AddPromoValues {
    data class Code(val code: String) : AddPromoValues()
}

/**
 * Only the cart id has a default; pricingCartItemId must always be passed, even when it is null.
 */
data class BookWithRequest(
    val serviceCartItemId: String,
    val pricingCartItemId: String?,
    val cartId: String? = null
)

sealed class CartAction {
    data class RemoveStandardPaymentMethod(val paymentMethodId: String) : CartAction()
    /**
     * Gift cards are removed all at once, while standard and connect methods are removed one at a
     * time by id.
     */
    object RemoveGiftCards : CartAction()
    data class RemoveConnectPaymentMethod(
        val paymentType: String,
        val accountOrCardId: String?,
        val orderPaymentId: String?
    ) : CartAction()
    object Clear : CartAction()
}

sealed class CartEvent {
    data class CheckoutRequest(val cartId: String? = null, val platformId: String? = null) : CartEvent()
}

sealed class CartServiceInput {
    data class ConsPlatServiceInput(val siteId: String, val userId: String?) : CartServiceInput()
    data class ConnectServiceInput(val siteId: String, val userId: String?) : CartServiceInput()
    /**
     * Default carries no site or user, unlike the other two inputs.
     */
    object Default : CartServiceInput()
}

sealed class CurrentCartValues {
    object Default : CurrentCartValues()
    data class ConsPlat(val siteId: String, val userId: String?) : CurrentCartValues()
}

sealed class RemoveAllItemsRequestType {
    object Items : RemoveAllItemsRequestType()
}

sealed class RemoveItemValues {
    data class RemoveItem(val cartItemId: String) : RemoveItemValues()
}

sealed class UpdateItemRequestType {
    data class Appointment(val appointment: UpdateItemRequest) : UpdateItemRequestType()
}

/** The payments that are to stand on the cart in place of the ones it has. */
data class ReplacePaymentsValues(val payments: List<AddPaymentValues>)

/** How submitting a promo code went. */
sealed class PromoResult {
    object Success : PromoResult()
}
