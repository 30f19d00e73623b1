package geo

/** Builds the key-value pairs of an analytics event's attributes. */
object LatLngPairs {
    fun <A, B> pair(first: A, second: B): Pair<A, B> = Pair(first, second)
}
