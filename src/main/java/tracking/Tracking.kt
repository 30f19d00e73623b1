package tracking

/** The outcome of a tracked action, as recorded. */
object ActionStatus {
    fun unknown(): String = "Unknown"
    fun loading(): String = "Loading"
    fun success(): String = "Success"
    fun failure(): String = "Failure"
    fun requested(): String = "Requested"
}

/** The kind of a cancellation, as recorded. */
object CancelLabels {
    fun standard(): String = "Standard"
    fun late(): String = "Late"
}

/** The status recorded with an event: the text as given. */
object EventStatus {
    fun of(value: String): String = value
}

object StatusMapper {
    fun map(status: String): String = EventStatus.of(status)
}

/** The screen type recorded for the shopper's region; no region is recorded as "Member". */
object GuestMapper {
    fun map(region: String): String = region.ifEmpty { "Member" }
}

/** The category a tracked error is recorded under. */
object ErrorCategory {
    const val unknown = "Unknown"
}
