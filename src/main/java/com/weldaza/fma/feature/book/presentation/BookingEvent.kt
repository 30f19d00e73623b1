package com.weldaza.fma.feature.book.presentation

/**
 * A booking's outcome; [Action] names what was done.
 */
class BookingEvent {
    sealed interface Action {
        data object LeftWaitlist : Action
        data object Cancelled : Action
    }
}
