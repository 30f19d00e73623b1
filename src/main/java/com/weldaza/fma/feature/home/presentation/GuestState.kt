package com.weldaza.fma.feature.home.presentation

import android.content.Context
import com.weldaza.fma.R

/**
 * The guests a visit is booked with.
 */
data class GuestState(
    val guestOnlyBooking: Boolean = false,
    val guestCount: Int = 0,
) {
    /** "Guest" for a booking made for guests only, "You + N guests" with guests, else null. */
    fun label(context: Context): String? = when {
        guestOnlyBooking -> context.getString(R.string.guest)
        guestCount > 0 -> context.resources.getQuantityString(R.plurals.you_and_guests, guestCount, guestCount)
        else -> null
    }
}
