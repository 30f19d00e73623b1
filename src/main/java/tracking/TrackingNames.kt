package tracking

/**
 * The names analytics records. Each `of` gives the text as it is recorded, unchanged; `describe`
 * gives it for logs.
 */
object EventName {
    fun of(value: String): String = value
    fun describe(value: String): String = value
}

object ScreenName {
    fun of(value: String): String = value
    fun describe(value: String): String = value
}

object ScreenId {
    fun of(value: String): String = value
}

object ElementName {
    fun of(value: String): String = value
}

/** A region (main screen) that analytics records, as its name. */
fun regionName(value: String): String = value

object ActionName {
    fun of(value: String): String = value
}

/**
 * A property attached to a recorded event.
 */
sealed class EventProperty {
    data class Key(val name: String) : EventProperty()
}
