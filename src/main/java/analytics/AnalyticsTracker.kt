/*
 * Turns the app's metric, share, calendar, interaction and selection reports into
 * ScreenAnalytics.logEvent calls. Each call fills the label, element, screen type, region, action
 * and status slots in a fixed order, and string attribute maps are converted to EventProperty
 * keys.
 */
package analytics

import analytics.values.AnalyticsScreen
import app.analytics.ScreenAnalytics
import tracking.EventProperty
import com.weldaza.fma.core.feature.analytics.metrics.MetricsName
import metrics.MetricsTracker

/** Sends the app's timed metrics to analytics. */
object AnalyticsTracker {
    /**
     * The status slot carries the metric's duration with a unit, e.g. "250 ms", and the metric's
     * values map becomes the parameters.
     */
    fun trackPerformanceMetric(name: MetricsName, metric: MetricsTracker.Metric) =
        ScreenAnalytics.logEvent(name.name, "Performance", "Metric", "", "measured", "${metric.duration()} ms",
            metric.values.mapKeys { EventProperty.Key(it.key) })

    fun trackShare(region: String, screen: AnalyticsScreen) =
        ScreenAnalytics.logEvent("share", "share", screen.label, region, "click", "", emptyMap<EventProperty, Any?>())

    fun trackAddToCalendar(region: String, screen: AnalyticsScreen) =
        ScreenAnalytics.logEvent("addToCalendar", "addToCalendar", screen.label, region, "click", "", emptyMap<EventProperty, Any?>())

    /**
     * The screen name goes into the screen-type slot, and the status stays empty.
     */
    fun trackInteraction(event: String, category: String, region: String, screen: String, action: String) =
        ScreenAnalytics.logEvent(event, category, screen, region, action, "", emptyMap<EventProperty, Any?>())

    /**
     * The screen's label fills both the event label and the screen-type slot, the category fills
     * the element slot, and the action is always "action".
     */
    fun trackScreenAction(screen: AnalyticsScreen, category: String, region: String, attributes: Map<String, Any?>) =
        ScreenAnalytics.logEvent(screen.label, category, screen.label, region, "action", "", attributes.mapKeys { EventProperty.Key(it.key) })

    fun trackSelection(event: String, category: String, region: String, screen: String, action: String, attributes: Map<String, Any?>) =
        ScreenAnalytics.logEvent(event, category, screen, region, action, "", attributes.mapKeys { EventProperty.Key(it.key) })
}
