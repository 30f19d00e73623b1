package util

/** Two values taken together (a key and its value, a class and its location). */
object LatLngPairs {
    fun <A, B> of(first: A, second: B): Pair<A, B> = Pair(first, second)
}
