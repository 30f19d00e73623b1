package labels

import com.weldaza.fma.core.domain.ClassDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** The visit's day, e.g. "Jun 2, 2025"; empty when unscheduled. */
fun ClassDateTime.dateLabel(): String = when (this) {
    is ClassDateTime.Scheduled -> startDateTime.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
    is ClassDateTime.Unscheduled -> ""
}

/** The visit's start time, e.g. "8:00 AM"; empty when unscheduled. */
fun ClassDateTime.timeLabel(): String = when (this) {
    is ClassDateTime.Scheduled -> startDateTime.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT))
    is ClassDateTime.Unscheduled -> ""
}
