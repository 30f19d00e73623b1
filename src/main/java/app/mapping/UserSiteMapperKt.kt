package app.mapping

import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.domain.UserSiteEntity
import com.galrelor.domain.UserSite
import connect.ConnectUserId

/**
 * Wraps each raw id in its typed create factory. siteClientId becomes a SubscriberClientId.
 */
fun UserSite.toSiteSummary(): UserSiteEntity =
    UserSiteEntity(
        id = id,
        connectUserId = ConnectUserId.create(userId),
        siteId = SiteId.create(siteId),
        siteName = siteName,
        siteClientId = SubscriberClientId.create(siteClientId),
    )
