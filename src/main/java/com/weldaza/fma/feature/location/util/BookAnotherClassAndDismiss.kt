/*
 * On each call, runs the book-another-class callback and then dismisses the bottom sheet, always
 * in that order.
 */
package com.weldaza.fma.feature.location.util

internal class BookAnotherClassAndDismiss(
    private val onBookAnotherClassClick: () -> Unit,
    private val dismissBottomSheet: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onBookAnotherClassClick()
        dismissBottomSheet()
    }
}
