package request

/**
 * Wraps a site id and two inclusion flags, exposing only the flags, as raw Boolean values, in its
 * map.
 */
data class GetGenderOptionsRequest(
    val siteId: Int,
    private val includeInactive: Boolean,
    private val includeSystem: Boolean
) {
    /**
     * Neither flag is nullable, so the map always holds both keys.
     */
    fun toMap(): Map<String, Any> {
        return mapOf(
            "includeInactive" to includeInactive,
            "includeSystem" to includeSystem
        ).mapNotNull { (k, v) ->
            if (v != null) Pair(k, v) else null
        }.toMap()
    }
}
