package dateformat

import java.text.SimpleDateFormat
import java.util.Locale

/** Date-time forms of the app's stored values. */
object DateFormats {
    /** An ISO date-time without a zone, e.g. 2024-05-01T17:30:00. */
    val ISO_DATETIME_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
}
