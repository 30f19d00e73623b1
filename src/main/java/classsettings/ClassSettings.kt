package classsettings

/**
 * What the class detail screen shows and offers for the selected location: the header's duration,
 * room and capacity, the staff section (substitutes in red), class messages, and whether booking,
 * the waitlist, cancelling (late too), check-in (minutes before the start), the calendar and
 * FitMetrix are on. DEFAULT stands until the settings load, and when they fail.
 */
data class ClassSettings(
    val showDuration: Boolean = true,
    val showRoom: Boolean = true,
    val showCapacity: Boolean = true,
    val showStaff: Boolean = true,
    val showSubstituteInRed: Boolean = false,
    val showClassMessages: Boolean = true,
    val isBookingEnabled: Boolean = true,
    val isWaitlistEnabled: Boolean = true,
    val isCancellationEnabled: Boolean = true,
    val isLateCancelEnabled: Boolean = true,
    val checkInWindowMinutes: Int = 0,
    val isCalendarEnabled: Boolean = false,
    val isFitmetrixEnabled: Boolean = false,
    val fitmetrixButtonLabel: String = "",
) {
    companion object {
        val DEFAULT = ClassSettings()
    }
}
