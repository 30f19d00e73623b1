package app.mapping

import com.weldaza.fma.core.data.cache.entities.CheckInEntity
import com.weldaza.fma.core.domain.SubscriberClientCheckInId

/**
 * Pure conversion for check-in entities.
 */
fun CheckInEntity.toCheckInId(): SubscriberClientCheckInId =
    SubscriberClientCheckInId.of(checkInId)
