/*
 * Wraps a back callback as a plain function object.
 */
package com.weldaza.fma.feature.book

class BookingOptionsBackAction(private val onBackPressed: () -> Unit) : () -> Unit {
    override fun invoke() {
        onBackPressed()
    }
}
