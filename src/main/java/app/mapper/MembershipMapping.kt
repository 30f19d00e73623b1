/*
 * Turns a domain membership into a cache row tagged with the caller's userId, and formats its
 * three dates with the shared API date format.
 */
package app.mapper

import com.weldaza.fma.core.domain.MembershipEntity
import com.weldaza.fma.core.data.cache.entities.MembershipCacheEntity
import format.DateFormatters

/**
 * The ids cross over: the domain id goes to membershipId and the domain membershipId goes to
 * accountId. serviceType stores type.name.
 */
fun MembershipEntity.toMembershipEntity(userId: String) = MembershipCacheEntity(
    membershipId = id,
    accountId = membershipId,
    name = name,
    count = count,
    limit = limit,
    isActive = isActive,
    expireDate = DateFormatters.apiDateFormat.format(expireDate),
    activatedDate = DateFormatters.apiDateFormat.format(activatedDate),
    paymentDate = DateFormatters.apiDateFormat.format(paymentDate),
    isRenewable = isRenewable,
    status = status,
    serviceType = type.name,
    description = description,
    ownerId = ownerId,
    createdId = createdId,
    userId = userId
)
