/*
 * Converts a cached membership row into the domain Membership, parsing its three date strings with
 * the shared ISO datetime format and turning the program type string into a ProgramType, while
 * other fields copy over unchanged.
 */
package app.mapping

import com.weldaza.fma.core.data.cache.entities.MembershipEntity
import com.weldaza.fma.core.domain.Membership
import com.galrelor.domain.ProgramType
import dateformat.DateFormats

fun MembershipEntity.toMembership(): Membership =
    Membership(
        id = id,
        siteId = siteId,
        name = name,
        active = active,
        expirationDate = DateFormats.ISO_DATETIME_FORMAT.parse(expirationDate),
        activatedDate = DateFormats.ISO_DATETIME_FORMAT.parse(activatedDate),
        paymentDate = DateFormats.ISO_DATETIME_FORMAT.parse(paymentDate),
        autoRenew = autoRenew,
        numberOfVisits = numberOfVisits,
        visitsUsed = visitsUsed,
        visitsRemaining = visitsRemaining,
        programType = ProgramType.fromString(programType),
        description = description,
        priceInCents = priceInCents,
        ownerId = ownerId
    )
