package tracking

/** Attribute keys of tracked events, by area. */
object TrackingKeys {
    object Booking {
        val HAS_PASS = EventProperty.Key("hasPass")
    }
}
