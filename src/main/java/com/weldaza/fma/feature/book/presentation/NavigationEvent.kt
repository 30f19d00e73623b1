package com.weldaza.fma.feature.book.presentation

import android.net.Uri
import com.galrelor.pickaspot.domain.ReservationId
import com.galrelor.pickaspot.domain.SpotNumber
import com.galrelor.pickaspot.ui.param.ClassConfiguration
import com.weldaza.fma.core.domain.ClassEntity

/** What the class detail screen is asked to do next: navigate, book, open a stream, pick a spot. */
sealed class NavigationEvent {

    /** The class's primary action, as its booking state and the user's sign-in decide it. */
    sealed class Action : NavigationEvent() {
        object SignIn : Action()
        object Book : Action()
        object JoinWaitlist : Action()
        object LeftWaitlist : Action()
        data class Purchase(val classEntity: ClassEntity) : Action()
        data class Navigate(val classEntity: ClassEntity) : Action()
    }

    sealed class Booking : NavigationEvent() {
        data class ShowUpdatedClass(val classEntity: ClassEntity) : Booking()
        data class PickASpot(val configuration: ClassConfiguration, val clientId: String, val className: String) : Booking()
        data class Completed(
            val classEntity: ClassEntity,
            val showCalendar: Boolean,
            val spotNumber: SpotNumber?,
            val guestName: String?,
        ) : Booking()
        data class WaitlistJoined(val classEntity: ClassEntity) : Booking()
        data class PricingOptionSelected(
            val discountOptionId: String?,
            val screenName: String,
            val billingCondition: String?,
        ) : Booking()
    }

    sealed class Livestream : NavigationEvent() {
        data class Join(val uri: Uri) : Livestream()
        object NotOpen : Livestream()
        object Closed : Livestream()
    }

    /** The class selection page after a spot was picked. */
    sealed class ClassSelection : NavigationEvent() {
        data class Standard(val reservationId: ReservationId?, val bundleId: String?) : ClassSelection()
        data class Waitlist(val reservationId: ReservationId?, val bundleId: String?) : ClassSelection()
    }

    /** Checkout of the cart, for the client or a family member, with the analytics event it starts. */
    sealed class Checkout : NavigationEvent() {
        data class ForClient(val event: String, val pricingOptionId: String?) : Checkout()
        data class ForFamilyMember(val event: String, val pricingOptionId: String?) : Checkout()
    }

    /** The secondary action: cancel (early or late), the waitlist, sign in, or a removed booking. */
    sealed class BookingAction : NavigationEvent() {
        data class Cancel(val classEntity: ClassEntity) : BookingAction()
        object EarlyCancel : BookingAction()
        object LateCancel : BookingAction()
        object Waitlist : BookingAction()
        object Login : BookingAction()
        object Removed : BookingAction()
    }

    sealed class Spot : NavigationEvent() {
        data class NotAvailable(
            val navigation: PickASpot.PickASpotAction,
            val classEntity: ClassEntity,
            val showCalendar: Boolean,
        ) : Spot()
    }

    sealed class Navigate : NavigationEvent() {
        /** The summary of a booking: the spot selection of the class. */
        sealed class BookingSummary : Navigate()
    }

    sealed class PickASpot : NavigationEvent() {
        data class PickASpotAction(
            val config: ClassConfiguration,
            val clientId: String,
            val className: String,
        ) : Navigate.BookingSummary()
        data class SpotChanged(val spotId: String) : PickASpot()
    }
}
