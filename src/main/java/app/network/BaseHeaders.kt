package app.network

/** The headers one backend's calls carry, with the title and subtitle that describe them. */
abstract class BaseHeaders {
    abstract val description: String
    abstract val subtitle: String
    abstract fun getHeaders(): Map<String, String>
}
