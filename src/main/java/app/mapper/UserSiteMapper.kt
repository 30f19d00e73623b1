/*
 * Copies a user site into a ClubLocationEntity, unwrapping its id wrappers to raw values in
 * constructor order.
 */
package app.mapper

import com.weldaza.fma.core.data.cache.entities.ClubLocationEntity
import com.weldaza.fma.core.domain.UserSiteEntity

fun UserSiteEntity.toAccountEntity() = ClubLocationEntity(
    connectUserId.value,
    id,
    siteId.value,
    siteClientId.value,
    siteName
)
