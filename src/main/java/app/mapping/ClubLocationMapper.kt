package app.mapping

import com.weldaza.fma.core.data.cache.entities.ClubLocationEntity
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.domain.UserSiteEntity
import connect.ConnectUserId

/**
 * Pure conversion for club location entities.
 */
fun ClubLocationEntity.toDomain(): UserSiteEntity = UserSiteEntity(
    id = userSiteId,
    connectUserId = ConnectUserId.of(connectUserId),
    siteId = SiteId.from(siteId),
    siteName = siteName,
    siteClientId = SubscriberClientId.of(siteClientId),
)
