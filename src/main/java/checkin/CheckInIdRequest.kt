package checkin

import com.weldaza.fma.core.domain.SubscriberClientId

/** Asks the check-in id a site gave one of its clients. */
data class CheckInIdRequest(val clientId: SubscriberClientId)
