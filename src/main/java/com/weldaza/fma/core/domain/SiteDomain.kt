package com.weldaza.fma.core.domain

/**
 * A site of the app's owner with the web domain and logo it shows.
 */
data class SiteDomain(val cacheId: Long, val wapId: Int, val name: String, val domain: String, val logo: String)
