/*
 * Singleton callback whose call does nothing, usable wherever a no-argument action is required.
 */
package com.weldaza.fma.feature.location.util

internal object BookingConfirmationNoOp : () -> Unit {
    override fun invoke() = Unit
}
