package performance

/**
 * Times named steps of the app: a step runs from startMeasurement to stopMeasurement.
 */
object PerformanceRecorder {
    data class Measurement(val name: Any, val durationMs: Long)

    private val started = mutableMapOf<Any, Long>()

    @Synchronized
    fun startMeasurement(timeMs: Long, name: Any) {
        started[name] = timeMs
    }

    /** The step's measurement, or null when it was not started. */
    @Synchronized
    fun stopMeasurement(timeMs: Long, name: Any): Measurement? =
        started.remove(name)?.let { Measurement(name, timeMs - it) }
}
