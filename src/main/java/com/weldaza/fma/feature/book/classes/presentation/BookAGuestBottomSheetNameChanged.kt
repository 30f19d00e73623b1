/*
 * Adapts a String callback to onGuestNameChanged, whose body ignores the value.
 */
package com.weldaza.fma.feature.book.classes.presentation

internal object BookAGuestBottomSheetNameChanged : (String) -> Unit {
    override fun invoke(p1: String) = onGuestNameChanged(p1)

    fun onGuestNameChanged(value: String) {}
}
