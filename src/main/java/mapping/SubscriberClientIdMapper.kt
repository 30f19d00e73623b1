package mapping

import com.weldaza.fma.core.domain.SubscriberClientId

/** A subscriber client id as the remote services take it. */
object SubscriberClientIdMapper {
    fun toRemoteId(id: SubscriberClientId): String = id.value
}
