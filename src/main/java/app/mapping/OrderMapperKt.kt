/*
 * Builds checkout charge requests from a visit: a plain request from its site visit id and
 * location id, and a status-aware one that only class visits can produce.
 */
package app.mapping

import checkout.ChargeRequest
import checkout.ChargeRequestWithStatus
import com.weldaza.fma.core.domain.VisitDetails
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.core.domain.WaitlistStatus

fun VisitEntity.toChargeRequest(): ChargeRequest =
    ChargeRequest(siteVisitId = siteVisitId, locationIdString = location.id.toString())

fun VisitEntity.toChargeRequestWithStatus(): ChargeRequestWithStatus {
    return when (val data = details) {
        is VisitDetails.ClassVisit -> {
            when (val waitlistStatus = data.classDetails.waitlisting) {
                is WaitlistStatus.Unwaitlisted -> {
                    ChargeRequestWithStatus(
                        locationIdString = location.id.toString(),
                        siteVisitId = siteVisitId
                    )
                }
                is WaitlistStatus.Waitlisted -> {
                    // For a waitlisted class the id sent is the waitlist entry's id, not the
                    // visit's siteVisitId, and isWaitlist is set.
                    ChargeRequestWithStatus(
                        locationIdString = location.id.toString(),
                        siteVisitId = waitlistStatus.entity.id,
                        isWaitlist = true
                    )
                }
                else -> {
                    // Waitlist states other than these two, and any visit that is not a class
                    // visit, throw IllegalStateException with no message.
                    throw IllegalStateException()
                }
            }
        }
        else -> throw IllegalStateException()
    }
}
