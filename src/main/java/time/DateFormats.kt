package time

import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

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

    /** A date as the services send it, e.g. 2024-05-01. */
    fun apiDateFormatter(): DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE

    /** A date as the app shows it, in the device's locale, e.g. May 1, 2024. */
    fun displayDateFormatter(): DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

    /** A class's day in its header, in the device's locale, e.g. Wednesday, May 1, 2024. */
    fun pattern(): DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)

    val shortDayMonthDateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("EEE, MMM d")

    val shortTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("h:mm a")
}
