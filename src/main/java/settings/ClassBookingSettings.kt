package settings

/**
 * A business's class booking settings; the defaults stand when the business gives none.
 */
data class ClassBookingSettings(
    val guestBookingEnabled: Boolean = false,
    val maxGuestsPerBooking: Int = 0,
    val spotBookingEnabled: Boolean = false,
    val lateCancelMinutes: Int = 0,
)
