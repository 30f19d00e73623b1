package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

/**
 * A ConsPlat cart as the server returns it.
 */
@Serializable
data class CartV2(
    val id: String? = null,
    val status: String? = null,
    val authorizationUrl: String? = null,
    val items: List<Items> = emptyList(),
    val guests: List<Guest> = emptyList(),
    val guestItems: List<GuestItem> = emptyList(),
    val discounts: List<Discount> = emptyList(),
    val giftCards: List<GiftCard> = emptyList(),
    val selectedPaymentMethods: List<SelectedPaymentMethod> = emptyList(),
    val bookingResults: List<BookingResult> = emptyList(),
    val totals: Totals? = null,
    val referenceDetails: ReferenceDetails? = null
)

@Serializable
data class Items(
    val id: String? = null,
    val type: String? = null,
    val referenceId: String? = null,
    val productId: String? = null,
    val bookWithItemId: String? = null,
    val staffId: String? = null,
    val startDateTime: String? = null
)

@Serializable
data class Guest(
    val id: String? = null,
    val name: String? = null,
    val linkedGuestId: String? = null,
    val relationshipId: String? = null,
    val identityUserId: String? = null,
    val clientId: String? = null,
    val guestType: String? = null
)

@Serializable
data class GuestItem(
    val guestId: String? = null,
    val cartItemId: String? = null,
    val itemId: String? = null,
    val guestIdentifier: String? = null
)

@Serializable
data class Discount(val id: String? = null, val type: String? = null, val code: String? = null, val description: String? = null)

@Serializable
data class GiftCard(val id: String? = null, val paymentId: String? = null)

@Serializable
data class SelectedPaymentMethod(val id: String? = null, val paymentMethodId: String? = null, val paymentId: String? = null)

@Serializable
data class BookingResult(val errors: List<BookingError>? = null)

@Serializable
data class BookingError(val message: String? = null)

@Serializable
data class Totals(
    val total: Double? = null,
    val balanceDue: Double? = null,
    val amountDue: Double? = null,
    val subtotal: Double? = null,
    val savings: Double? = null,
    val promotionDiscount: Double? = null,
    val details: TotalDetails? = null
)

@Serializable
data class TotalDetails(
    val paymentSources: List<PaymentSource>? = null,
    val fees: List<TotalAmount>? = null,
    val discounts: List<TotalAmount>? = null
)

/** A payment counted in the totals: the selected payment's id, its kind and the amount it pays. */
@Serializable
data class PaymentSource(val paymentId: String? = null, val type: String? = null, val amount: Double? = null)

/** A fee or discount of the totals. */
@Serializable
data class TotalAmount(val id: String? = null, val name: String? = null, val amount: Double? = null)

@Serializable
data class ReferenceDetails(
    val associatedIdentities: List<AssociatedIdentity>? = null,
    val location: LocationReference? = null,
    val services: List<ServiceReference>? = null,
    val staff: List<NamedReference>? = null,
    val clientPaymentMethods: List<ClientPaymentMethod>? = null,
    val pricingOptions: List<PricingOptionReference>? = null,
    val giftCards: List<GiftCardReference>? = null,
    val passes: List<ItemPasses>? = null,
    val cancellationPolicies: List<CancellationPolicyReference>? = null,
    val bookabilities: List<ItemBookability>? = null
)

/** Whether the client can book the cart item [id] as it stands (a BookabilityStatus value). */
@Serializable
data class ItemBookability(val id: String? = null, val status: String? = null)

/** The cart's location: its name, how appointments there are booked and paid, its locale and zone. */
@Serializable
data class LocationReference(
    val id: String? = null,
    val name: String? = null,
    val configurationType: String? = null,
    val localeDetails: LocaleDetails? = null
)

@Serializable
data class LocaleDetails(val id: String? = null, val currency: String? = null)

/** The client's passes that can pay for the cart item [id]. */
@Serializable
data class ItemPasses(val id: String? = null, val passes: List<PassDetails>? = null)

@Serializable
data class CancellationPolicyReference(
    val enabled: Boolean? = null,
    val minutes: Int? = null,
    val feeAmount: Double? = null,
    val secondFeeAmount: Double? = null
)

@Serializable
data class AssociatedIdentity(val identifier: String? = null, val status: String? = null)

@Serializable
data class PricingOptionReference(
    val id: String? = null,
    val productId: String? = null,
    val name: String? = null,
    val price: Double? = null,
    val offerType: Int? = null,
    /** For an entry of a cart item (its [id] is the item's): the options that can pay for it. */
    val items: List<PricingOption>? = null
)

@Serializable
data class NamedReference(val id: String? = null, val name: String? = null)

@Serializable
data class GiftCardReference(val amount: Double? = null)
