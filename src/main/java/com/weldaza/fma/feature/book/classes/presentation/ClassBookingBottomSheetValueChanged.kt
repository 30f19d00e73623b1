/*
 * Exposes a PricingOptionSelection callback that forwards each value to onValueChanged, whose body
 * takes no action.
 */
package com.weldaza.fma.feature.book.classes.presentation

import booking.PricingOptionSelection

internal object ClassBookingBottomSheetValueChanged : (PricingOptionSelection) -> Unit {
    override fun invoke(p1: PricingOptionSelection) = onValueChanged(p1)

    fun onValueChanged(value: PricingOptionSelection) {}
}
