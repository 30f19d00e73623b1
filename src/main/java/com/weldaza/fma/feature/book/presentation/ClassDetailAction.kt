/*
 * Actions that the class detail screen's host carries out, grouped by area: booking steps and
 * results, livestream access, and pick-a-spot navigation. Objects are plain signals. Data classes
 * carry what their step needs, such as the region for checkout and for the option sheets.
 */
package com.weldaza.fma.feature.book.presentation

import android.net.Uri
import com.galrelor.pickaspot.domain.SpotReservation
import com.galrelor.pickaspot.ui.param.ClassConfiguration
import com.weldaza.fma.core.domain.ClassEntity

/** What the class detail screen is asked to show or open, as the fragment handles it. */
sealed class ClassDetailAction {

    sealed class Booking : ClassDetailAction() {
        object SignInRequired : Booking()
        data class Checkout(val pricingOptionId: String, val region: String) : Booking()
        data class ViewClassInfo(val classEntity: ClassEntity) : Booking()
        data class BuyServices(val classEntity: ClassEntity) : Booking()
        data class OpenFitmetrix(val fitmetrixData: FitmetrixData) : Booking()
        object CheckInRequested : Booking()
        object CalendarSyncRequested : Booking()
        object CancelRequested : Booking()
        data class BookingOptions(val region: String) : Booking()
        data class WaitlistOptions(val region: String) : Booking()
        /**
         * spotNumber and guestName default to null, so a booking without them needs only the class
         * and the calendar flag.
         */
        data class Booked(
            val classEntity: ClassEntity,
            val showCalendar: Boolean,
            val spotNumber: String? = null,
            val guestName: String? = null,
        ) : Booking()
        /**
         * The class may be null, so the handler must cope without class data.
         */
        data class AddedToWaitlist(val classEntity: ClassEntity?) : Booking()
        object Cancelled : Booking()
        object LeftWaitlist : Booking()
    }

    /**
     * Livestream outcomes: too early to join, open the stream's URI, or already ended.
     */
    sealed class Livestream : ClassDetailAction() {
        object TooEarly : Livestream()
        data class Open(val uri: Uri) : Livestream()
        object Ended : Livestream()
    }

    sealed class PickASpot : ClassDetailAction() {
        data class Navigate(
            val configuration: ClassConfiguration,
            val clientId: String,
            val className: String,
            val skipCart: Boolean = false,
        ) : PickASpot()
        /**
         * Keeps the Navigate needed to reopen spot selection, together with what a Booked result
         * would carry.
         */
        data class SpotNotAvailable(val navigation: Navigate, val classEntity: ClassEntity, val showCalendar: Boolean) : PickASpot()
        data class SpotChanged(val spotNumber: String) : PickASpot()
        data class LeaveWaitlistRequested(val reservation: SpotReservation?) : PickASpot()
        data class ExitRequested(val reservation: SpotReservation?) : PickASpot()
    }
}
