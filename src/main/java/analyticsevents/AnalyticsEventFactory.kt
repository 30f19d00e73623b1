package analyticsevents

import analytics.AnalyticsEvent

/** The category of an analytics event, e.g. "Logout". */
@JvmInline
value class EventCategory(val name: String)

/** The action of an analytics event, e.g. "ForcedLogout". */
@JvmInline
value class EventAction(val name: String)

/** The name of one attribute of an analytics event. */
@JvmInline
value class AttributeKey(val name: String)

/** Makes the app's analytics events. */
object AnalyticsEventFactory {
    fun create(category: EventCategory, action: EventAction, attributes: Map<AttributeKey, Any>): AnalyticsEvent =
        AnalyticsEvent(category, action, attributes)
}
