package com.weldaza.fma.feature.home.presentation

import com.weldaza.fma.core.domain.GuestData2

/**
 * Convert the domain data to [GuestState]
 */
internal fun GuestData2?.toSummary(): GuestState? = this?.let {
    // A null receiver gives null, and a null guest list counts as zero guests.
    GuestState(
        guestOnlyBooking = it.guestOnlyBooking,
        guestCount = it.guests?.size ?: 0
    )
}
