/*
 * Holds the string constants that the booking flow's analytics calls use for actions, attributes,
 * the category, events, regions and screens.
 */
package analytics.values

/** The names the class detail screen's analytics events carry. */
object AnalyticsAction {
    const val click = "click"
    const val select = "select"
}

object AnalyticsAttribute {
    const val itemType = "itemType"
    const val pricingOptionId = "pricingOptionId"
    const val pricingOptionName = "pricingOptionName"
    const val pricingOptionPrice = "pricingOptionPrice"
}

object AnalyticsCategory {
    const val booking = "Booking"
}

/**
 * Shares its simple name with analytics.AnalyticsEvent, so a file that uses both must qualify one
 * of them.
 */
object AnalyticsEvent {
    const val addGuest = "addGuest"
    const val bookingDone = "bookingDone"
    const val pricingOptionSelected = "pricingOptionSelected"
}

object AnalyticsRegion {
    const val bookAGuest = "bookAGuest"
    const val bookingConfirmation = "bookingConfirmation"
    const val bookingOptions = "bookingOptions"
    const val classDetails = "classDetails"
    const val guestSelection = "guestSelection"
}

/**
 * Each screen carries a display label, which AnalyticsTracker logs in place of the enum name.
 */
enum class AnalyticsScreen(val label: String) {
    addGuest("Add Guest"),
    bookingConfirmation("Booking Confirmation"),
    bookingConfirmationDone("Booking Confirmation Done"),
    bookingOptions("Booking Options"),
}
