package analytics

import app.analytics.ScreenAnalytics
import tracking.EventProperty
import com.weldaza.fma.core.feature.analytics.metrics.MetricsName
import metrics.MetricsTracker

/** Sends the app's timed metrics to analytics. */
object AnalyticsTracker {
    fun trackPerformanceMetric(name: MetricsName, metric: MetricsTracker.Metric) =
        ScreenAnalytics.logEvent(name.name, "Performance", "Metric", "", "measured", "${metric.duration()} ms",
            metric.values.mapKeys { EventProperty.Key(it.key) })
}
