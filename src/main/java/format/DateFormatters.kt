package format

import java.text.SimpleDateFormat
import java.util.Locale

/** Date forms of the app's stored values. */
object DateFormatters {
    /** A date as the API writes it, e.g. 2024-05-01. */
    val apiDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
}
