package metrics

import com.weldaza.fma.core.feature.analytics.metrics.MetricsName

/**
 * Times app events: [startTracking] marks the start of one, [stopTracking] ends it.
 */
object MetricsTracker {
    class Metric(val name: MetricsName, private val startTime: Long, private val endTime: Long) {
        fun duration(): Long = endTime - startTime
    }

    private val started = mutableMapOf<MetricsName, Long>()

    @Synchronized
    fun startTracking(startTime: Long, name: MetricsName) {
        started[name] = startTime
    }

    /** Null when [name] was not started, or was already stopped. */
    @Synchronized
    fun stopTracking(endTime: Long, name: MetricsName): Metric? =
        started.remove(name)?.let { Metric(name, it, endTime) }
}
