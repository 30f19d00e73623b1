/*
 * Single-field JSON bodies of ConsPlat posts; each property name is the JSON key sent.
 */
package com.lorrenor.consplat.data.apiPostModels

import kotlinx.serialization.Serializable

@Serializable
data class AddPromoCodePostRequest(val code: String)

@Serializable
data class AddGiftCardPostRequest(val giftCardNumber: String)

@Serializable
data class AddPaymentMethodRequest(val paymentMethodId: String)

@Serializable
data class BookWithPostRequest(val serviceCartItemId: String, val employeeStaffId: String)

@Serializable
data class CheckoutPostRequest(val paymentAuthenticationCallbackUrl: String)

/**
 * Nests the location body under a namespace, as AddCartItemPostRequest does for item bodies.
 */
object StandardIdPostRequest {
    @Serializable
    data class LocationStandardIdRequest(val locationStandardId: String)
}
