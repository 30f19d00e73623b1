package com.weldaza.fma.feature.book.presentation.viewmodel

import bookingoptions.ClassBookingViewState

internal class BookingOptionsViewStateMapper {

    /**
     * Returns the given state when it matches currentState. A null state, or any other class,
     * falls back to Default, so a state of another kind is never returned.
     */
    operator fun invoke(
        classBookingOptions: ClassBookingViewState.OptionsState?,
        selectUser: ClassBookingViewState.SelectUserState?,
        passPricing: ClassBookingViewState.PassPricingState?,
        currentState: Class<out ClassBookingViewState>,
    ): ClassBookingViewState = when (currentState) {
        ClassBookingViewState.OptionsState::class.java -> {
            classBookingOptions ?: ClassBookingViewState.Default
        }
        ClassBookingViewState.SelectUserState::class.java -> {
            selectUser ?: ClassBookingViewState.Default
        }
        ClassBookingViewState.PassPricingState::class.java -> {
            passPricing ?: ClassBookingViewState.Default
        }
        else -> ClassBookingViewState.Default
    }
}
