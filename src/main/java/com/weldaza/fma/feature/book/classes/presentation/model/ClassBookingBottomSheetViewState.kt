package com.weldaza.fma.feature.book.classes.presentation.model

import booking.PricingOptionSelection
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import com.weldaza.fma.feature.home.presentation.PickASpotState
import pricing.PricingOption
import summary.PaidPricingOption

/** What the booking options sheet shows; Idle closes it. */
sealed class ClassBookingBottomSheetViewState {
    object Idle : ClassBookingBottomSheetViewState()

    /**
     * Booking for [user]: who (changeable when [hasRelatedUsers]), the spot picked ([spotName],
     * offered when [canPickASpot]), the pricing options and the pass on file. [allowed] is the
     * class-pack flag the sheet reports once to analytics. The booking carries the spot state
     * ([pickASpotState]), the option picked to pay with ([selectedOption]), and whether it is
     * being submitted or waits on the cart.
     */
    data class BookingOptions(
        val user: FamilyAccountUser,
        val hasRelatedUsers: Boolean,
        val canPickASpot: Boolean,
        val spotName: String?,
        val pricingOptions: List<PricingOptionSelection>,
        private val pass: PricingOptionSelection?,
        private var allowed: Boolean?,
        val pickASpotState: PickASpotState = PickASpotState.UnavailableSpot,
        val selectedOption: PricingOption? = null,
        val isSubmitting: Boolean = false,
        val isInProgress: Boolean = false,
    ) : ClassBookingBottomSheetViewState() {
        fun hasPass(): PricingOptionSelection? = pass
        fun isAllowed(): Boolean? = allowed
        fun setAllowed(value: Boolean?) {
            allowed = value
        }
    }

    /** Picking who the booking is for: the account's users and the guest entry. */
    class SelectUser(
        val users: List<FamilyAccountUser>,
        val guestName: String?,
    ) : ClassBookingBottomSheetViewState()

    /** The passes and pricing options the booking can be paid with, to pick one. */
    data class PassPricing(
        val passes: List<PaidPricingOption>,
        val pricingOptions: List<PaidPricingOption>,
    ) : ClassBookingBottomSheetViewState()
}

/** A pass or pricing option as the booking options sheet lists it. */
fun PaidPricingOption.toSelection(): PricingOptionSelection = PricingOptionSelection(cartCommand, name, formattedPrice)
