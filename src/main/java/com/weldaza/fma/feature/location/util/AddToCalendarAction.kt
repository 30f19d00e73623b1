/*
 * Function object that forwards each call unchanged to its click callback.
 */
package com.weldaza.fma.feature.location.util

internal class AddToCalendarAction(
    private val onAddToCalendarClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onAddToCalendarClick()
    }
}
