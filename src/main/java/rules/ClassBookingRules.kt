package rules

import androidx.annotation.StringRes
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.BookabilityState
import com.weldaza.fma.core.domain.ClassEntity

/** The label of a class's (or an enrollment's) booking action, from its booking state. */
object ClassBookingRules {

    /** Enrolled or waitlisted users are offered to leave; others the label of the class's state. */
    @StringRes
    fun enrollmentLabelRes(
        classData: ClassEntity,
        appsUserLoggedIn: Boolean,
        enrollmentStatus: Boolean,
        waitlistStatus: Boolean,
        isManagedByAny: Boolean,
        areAnyBuyable: Boolean,
    ): Int = when {
        enrollmentStatus -> R.string.cancel_booking_button_text
        waitlistStatus -> R.string.leave_waitlist_button_text
        else -> enrollmentLabelResWithoutCart(classData, appsUserLoggedIn, appsUserLoggedIn, areAnyBuyable || isManagedByAny)
    }

    /**
     * Signed out, a bookable class reads as Book (signing in comes first); a class that needs
     * payment is offered only when something can be bought for it. 0 hides the action.
     */
    @StringRes
    fun enrollmentLabelResWithoutCart(
        classData: ClassEntity,
        appsUserLoggedIn: Boolean,
        clientIsLoggedIn: Boolean,
        areAnyBuyable: Boolean,
    ): Int = when (classData.bookabilityState) {
        is BookabilityState.Reserved -> R.string.cancel_booking_button_text
        is BookabilityState.Capacity -> R.string.leave_waitlist_button_text
        is BookabilityState.Limit -> R.string.class_action_book
        is BookabilityState.BookableWithPayment ->
            if (!appsUserLoggedIn || !clientIsLoggedIn || areAnyBuyable) R.string.class_action_book else 0
        BookabilityState.Open, BookabilityState.WaitlistableWithPayment, BookabilityState.CrossRegionalWaitlistable ->
            R.string.class_action_join_waitlist
        else -> 0
    }
}
