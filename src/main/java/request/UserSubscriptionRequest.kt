package request

/**
 * Collects optional subscription filters for a user and returns them in a map that keeps each
 * value's own type, dropping those that are null.
 */
class UserSubscriptionRequest(
    val userId: String,
    private val isActive: Boolean? = null,
    private val subscriberIds: IntArray? = null,
    private val maximumSessionsRemaining: Int? = null,
    private val daysExpired: Int? = null
) {
    fun toMap(): Map<String, Any> {
        // isActive is sent under the key "active", and subscriberIds stays an IntArray rather than
        // joined text.
        return mapOf(
            "active" to isActive,
            "subscriberIds" to subscriberIds,
            "maximumSessionsRemaining" to maximumSessionsRemaining,
            "daysExpired" to daysExpired
        ).mapNotNull { (k, v) ->
            if (v != null) Pair(k, v) else null
        }.toMap()
    }
}
