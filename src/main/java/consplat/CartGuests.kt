package consplat

import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.enums.GuestType

/** The name of the guest the cart's items are booked for, when that is not the organizer. */
fun CartV2.guestName(): String? =
    guests.firstOrNull { it.guestType != null && it.guestType != GuestType.ORGANIZER.value }?.name
