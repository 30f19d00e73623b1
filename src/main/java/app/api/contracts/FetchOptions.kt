package app.api.contracts

/**
 * Where a repository read may come from. No option (null) means: the cache, and the network
 * when the cache has nothing.
 */
sealed class FetchOptions {
    /** The cache alone; the network is never called. */
    object CacheFirst : FetchOptions()

    /** Always the network, and its answer replaces the cached one. */
    object RefreshMode : FetchOptions()

    /** The network; skipCache leaves the cache as it was. */
    data class CachePolicy(val skipCache: Boolean) : FetchOptions()
}
