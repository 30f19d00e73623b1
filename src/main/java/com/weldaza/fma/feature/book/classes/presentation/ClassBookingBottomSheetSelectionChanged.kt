/*
 * Exposes a ClassBookingUserSelected callback that forwards each value to onSelectionChanged,
 * whose body takes no action.
 */
package com.weldaza.fma.feature.book.classes.presentation

internal object ClassBookingBottomSheetSelectionChanged : (ClassBookingUserSelected) -> Unit {
    override fun invoke(p1: ClassBookingUserSelected) = onSelectionChanged(p1)

    fun onSelectionChanged(value: ClassBookingUserSelected) {}
}
