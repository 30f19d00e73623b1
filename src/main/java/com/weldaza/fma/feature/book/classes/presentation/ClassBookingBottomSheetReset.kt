/*
 * Provides a no-argument callback object whose invocation takes no action.
 */
package com.weldaza.fma.feature.book.classes.presentation

internal object ClassBookingBottomSheetReset : () -> Unit {
    override fun invoke() {}
}
