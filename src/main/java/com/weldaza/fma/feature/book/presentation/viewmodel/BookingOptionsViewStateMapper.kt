package com.weldaza.fma.feature.book.presentation.viewmodel

import com.weldaza.fma.feature.book.classes.presentation.model.ClassBookingBottomSheetViewState

internal class BookingOptionsViewStateMapper {

    /**
     * Returns the given state when it matches currentState. A null state, or any other class,
     * falls back to Idle, so a state of another kind is never returned.
     */
    operator fun invoke(
        classBookingOptions: ClassBookingBottomSheetViewState.BookingOptions?,
        selectUser: ClassBookingBottomSheetViewState.SelectUser?,
        passPricing: ClassBookingBottomSheetViewState.PassPricing?,
        currentState: Class<out ClassBookingBottomSheetViewState>,
    ): ClassBookingBottomSheetViewState = when (currentState) {
        ClassBookingBottomSheetViewState.BookingOptions::class.java -> {
            classBookingOptions ?: ClassBookingBottomSheetViewState.Idle
        }
        ClassBookingBottomSheetViewState.SelectUser::class.java -> {
            selectUser ?: ClassBookingBottomSheetViewState.Idle
        }
        ClassBookingBottomSheetViewState.PassPricing::class.java -> {
            passPricing ?: ClassBookingBottomSheetViewState.Idle
        }
        else -> ClassBookingBottomSheetViewState.Idle
    }
}
