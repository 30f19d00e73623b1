/*
 * Writes each typed string, untrimmed, into a Compose MutableState, so composables reading that
 * state recompose with the new first name.
 */
package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.runtime.MutableState

private class ClassBookingFirstNameChanged(
    private val firstName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(p1: String) = setFirstName(p1)

    fun setFirstName(value: String) {
        firstName.value = value
    }
}
