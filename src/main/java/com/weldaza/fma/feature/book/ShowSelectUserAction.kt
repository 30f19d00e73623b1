/*
 * Function object that opens the fragment's select-user bottom sheet.
 */
package com.weldaza.fma.feature.book

class ShowSelectUserAction(private val fragment: ClassDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.showSelectUserBottomSheet()
    }
}
