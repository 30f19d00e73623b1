/*
 * Writes each typed string, untrimmed, into a Compose MutableState, so composables reading that
 * state recompose with the new last name.
 */
package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.runtime.MutableState

private class ClassBookingLastNameChanged(
    private val lastName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(p1: String) = setLastName(p1)

    fun setLastName(value: String) {
        lastName.value = value
    }
}
