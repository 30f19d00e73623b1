package bookingaction

import com.weldaza.fma.core.domain.BookabilityState
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.SubscriberClientCheckInId
import com.weldaza.fma.feature.book.presentation.NavigationEvent
import com.weldaza.fma.feature.profile.domain.LoginStatus

/**
 * The class's primary action for a user: signed out, signing in; signed in, what the class's
 * booking state allows (book, buy, join the waitlist, or book it at its own site). A class that
 * allows none of these has no action.
 */
fun ClassEntity.toBookingAction(loginStatus: LoginStatus): NavigationEvent? {
    if (loginStatus != LoginStatus.AUTHENTICATED) return NavigationEvent.Action.SignIn
    return when (bookabilityState) {
        is BookabilityState.Limit -> NavigationEvent.Action.Book
        is BookabilityState.BookableWithPayment -> NavigationEvent.Action.Purchase(this)
        BookabilityState.Open, BookabilityState.WaitlistableWithPayment,
        BookabilityState.CrossRegionalWaitlistable -> NavigationEvent.Action.JoinWaitlist
        is BookabilityState.CrossRegional -> NavigationEvent.Action.Navigate(this)
        else -> null
    }
}

/** The primary action of a signed-in client the site checks in by [checkInId]. */
fun ClassEntity.toBookingActionWithCheckIn(
    loginStatus: LoginStatus,
    checkInId: SubscriberClientCheckInId
): NavigationEvent? = toBookingAction(loginStatus)
