package tracking

/** Helpers for the values analytics events carry. */
object AnalyticsUtils {
    /** How an event names its user: the user's first name, empty when it is not known. */
    fun userIdentifier(firstName: String?): String = firstName.orEmpty()
}
