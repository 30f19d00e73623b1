package analytics

import analyticsevents.AttributeKey
import analyticsevents.EventAction
import analyticsevents.EventCategory

/** One analytics event: what it is about, what happened, and its attributes. */
data class AnalyticsEvent(
    val category: EventCategory,
    val action: EventAction,
    val attributes: Map<AttributeKey, Any>,
)
