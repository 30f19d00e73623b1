package time

import java.time.format.DateTimeFormatter

/**
 * Date formats the app's services use.
 */
object DateFormats {
    /** The connect service's birth date form, e.g. 05/01/1990. */
    val shortDate: DateTimeFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy")

    /** Date and time in request query parameters, e.g. 2024-05-01T17:30:00. */
    val dateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME

    /** A time of day, e.g. 5:30 PM. */
    fun timeFormat(): DateTimeFormatter = DateTimeFormatter.ofPattern("h:mm a")
}
