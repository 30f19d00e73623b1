package time

import java.time.temporal.TemporalAccessor
import java.time.format.DateTimeFormatter

/**
 * Formats dates and times for display.
 */
object DateFormatter {
    fun format(value: TemporalAccessor, format: DateTimeFormatter): String = format.format(value)
}
