package api

/**
 * A site as the sites service lists it.
 */
data class Site(val id: Long, val name: String, val domain: String, val logo: String)
