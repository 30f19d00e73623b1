/*
 * Picks how to book from the list of available options.
 */
package com.weldaza.fma.feature.book

import com.weldaza.fma.core.domain.BookingOption

class BookingOptionsHandler(private val fragment: ClassDetailFragment) :
    (List<BookingOption>) -> Unit {
    override fun invoke(options: List<BookingOption>) {
        // Exactly one option books directly by its id; an empty list or several options open the
        // selection sheet.
        if (options.size == 1) {
            fragment.bookWithOption(options.first().id)
        } else {
            fragment.showBookingOptionsBottomSheet(options)
        }
    }
}
