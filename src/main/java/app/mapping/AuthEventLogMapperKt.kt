/*
 * Turns a user logout event into an analytics event for the Logout category. The public mapper
 * derives a token age, fills a fixed attribute map from the event's timestamps, user id, signature
 * and source, then appends the extra entries that tokenErrorAttributes picks by logout source.
 * Timestamps go in twice, as their toString text and as epoch seconds.
 */
package app.mapping

import analytics.AnalyticsEvent
import analyticsevents.AnalyticsEventFactory
import analyticsevents.AttributeKey
import analyticsevents.EventAction
import analyticsevents.EventCategory
import com.weldaza.fma.core.domain.UserLogoutEvent

fun UserLogoutEvent.toAnalyticsEvent(): AnalyticsEvent {
    // Issued at 1000 and logged out at 4600 gives 3600; both token age attributes below carry this
    // one value.
    val ageSeconds = loggedOutAt.epochSecond - tokenIssuedAt.epochSecond
    // Every logout is sent with the ForcedLogout action, Manual ones included; the source shows
    // only in NetworkStackSource and in the appended entries.
    return AnalyticsEventFactory.create(
        category = EventCategory("Logout"),
        action = EventAction("ForcedLogout"),
        attributes = mapOf(
            AttributeKey("RefreshTokenAge") to ageSeconds,
            AttributeKey("AccessTokenAge") to ageSeconds,
            AttributeKey("TokenUserId") to userId,
            AttributeKey("NetworkStackSource") to logoutSource.toString(),
            AttributeKey("TokenSignature") to tokenSignature,
            AttributeKey("TokenIssuedAtDate") to tokenIssuedAt.toString(),
            AttributeKey("TokenIssuedAt") to tokenIssuedAt.epochSecond,
            AttributeKey("TokenExpiresAtDate") to tokenExpiration.toString(),
            AttributeKey("TokenExpiresAt") to tokenExpiration.epochSecond,
            AttributeKey("LoggedOutAt") to loggedOutAt.epochSecond,
        ) + logoutSource.tokenErrorAttributes()
    )
}

/**
 * Manual, Other and the remaining sources add no attributes. Failure sources add only their non-null fields.
 */
private fun UserLogoutEvent.LogoutSource.tokenErrorAttributes(): Map<AttributeKey, Any> =
    when (val source = this) {
        UserLogoutEvent.LogoutSource.Manual -> emptyMap()

        is UserLogoutEvent.LogoutSource.TokenFailure -> {
            buildMap {
                source.triggeringRequestUrl?.let { put(AttributeKey("TriggeringRequestUrl"), it) }
                source.triggeringResponseCode?.let { put(AttributeKey("TriggeringResponseCode"), it) }
                source.triggeringResponseMessage?.let { put(AttributeKey("TriggeringResponseMessage"), it) }
                source.tokenResponseCode?.let { put(AttributeKey("TokenResponseCode"), it) }
                source.tokenResponseMessage?.let { put(AttributeKey("TokenResponseMessage"), it) }
                // TokenType is always present, so this map holds one to six entries; a failure
                // with no triggering URL counts as Refresh, otherwise Access.
                put(AttributeKey("TokenType"), if (source.triggeringRequestUrl == null) "Refresh" else "Access")
            }
        }

        is UserLogoutEvent.LogoutSource.TokenRequestFailure -> {
            // No TokenType is added here, so a failure whose three fields are all null gives an
            // empty map.
            buildMap {
                source.triggeringRequestUrl?.let { put(AttributeKey("TriggeringRequestUrl"), it) }
                source.tokenResponseCode?.let { put(AttributeKey("TokenResponseCode"), it) }
                source.tokenResponseMessage?.let { put(AttributeKey("TokenResponseMessage"), it) }
            }
        }

        else -> emptyMap()
    }
