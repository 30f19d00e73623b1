package com.weldaza.fma.feature.book.classes.presentation.model

import booking.PricingOptionSelection
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser

/** What the booking options sheet shows; Idle closes it. */
sealed class ClassBookingBottomSheetViewState {
    object Idle : ClassBookingBottomSheetViewState()

    /**
     * Booking for [user]: who (changeable when [hasRelatedUsers]), the spot picked ([spotName],
     * offered when [canPickASpot]), the pricing options and the pass on file. [allowed] is the
     * class-pack flag the sheet reports once to analytics.
     */
    class BookingOptions(
        val user: FamilyAccountUser,
        val hasRelatedUsers: Boolean,
        val canPickASpot: Boolean,
        val spotName: String?,
        val pricingOptions: List<PricingOptionSelection>,
        private val pass: PricingOptionSelection?,
        private var allowed: Boolean?,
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
}
