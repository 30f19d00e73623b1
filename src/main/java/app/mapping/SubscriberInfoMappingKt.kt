/*
 * Maps a subscriber info response to SubscriberInfo, treating a missing consumer identity flag as
 * false.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.GetSubscriberInfoResponse
import com.weldaza.fma.core.domain.SubscriberInfo

fun GetSubscriberInfoResponse.toDomain(): SubscriberInfo {
    return SubscriberInfo(hasConsumerIdentity ?: false)
}
