/*
 * Names the class detail screen's checkout events and the EventProperty keys for their parameters;
 * each key wraps the plain parameter name.
 */
package analytics

import tracking.EventProperty

/** The class detail screen's analytics events and the parameters recorded with them. */
object AnalyticsConstants {
    object Events {
        const val checkoutStarted = "Checkout Started"
        const val familyCheckoutStarted = "Family Checkout Started"
    }

    /**
     * Each key is created once here, so every event that reports a parameter uses the same key
     * object and name.
     */
    object Params {
        val visitId = EventProperty.Key("visitId")
        val hasFamilyAccount = EventProperty.Key("hasFamilyAccount")
        val isFamilyMemberBooking = EventProperty.Key("isFamilyMemberBooking")
        val spotNumber = EventProperty.Key("spotNumber")
        val loadCount = EventProperty.Key("loadCount")
        val hasPrimaryActionLabel = EventProperty.Key("hasPrimaryActionLabel")
        val primaryActionLabel = EventProperty.Key("primaryActionLabel")
        val errorMessage = EventProperty.Key("errorMessage")
    }
}
