/*
 * Submits a guest name through the callback, then calls dismissMe; invoking the object and calling
 * submitGuestName do the same thing.
 */
package com.weldaza.fma.feature.location.util

internal class GuestNameSubmitAction(
    private val onSubmitGuestName: (String) -> Unit,
    private val dismissMe: () -> Unit
) : (String) -> Unit {
    fun submitGuestName(it: String) {
        onSubmitGuestName(it)
        dismissMe()
    }

    override fun invoke(guestName: String) {
        submitGuestName(guestName)
    }
}
