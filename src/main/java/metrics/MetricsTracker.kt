package metrics

import com.weldaza.fma.core.feature.analytics.metrics.MetricsName

/**
 * Times app events: [startTracking] marks the start of one, [stopTracking] ends it.
 */
object MetricsTracker {
    class Metric(val name: MetricsName, private val startTime: Long, private val endTime: Long) {
        fun duration(): Long = endTime - startTime

        /** Values reported with the metric. */
        val values = mutableMapOf<String, Any?>()

        fun addValue(key: String, value: Any?) {
            values[key] = value
        }
    }

    private val started = mutableMapOf<MetricsName, Long>()

    @Synchronized
    fun startTracking(startTime: Long, name: MetricsName) {
        started[name] = startTime
    }

    @Synchronized
    fun isRunning(name: MetricsName): Boolean = started.containsKey(name)

    @Synchronized
    fun cancel(name: MetricsName) {
        started.remove(name)
    }

    /** Null when [name] was not started, or was already stopped. */
    @Synchronized
    fun stopTracking(endTime: Long, name: MetricsName): Metric? =
        started.remove(name)?.let { Metric(name, it, endTime) }
}
