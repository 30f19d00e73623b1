/*
 * Builds a SiteDomain from a Site, storing the caller's siteId as wapId.
 */
package app.mapping

import api.Site
import com.weldaza.fma.core.domain.SiteDomain

fun Site.toSiteDomain(siteId: Int): SiteDomain {
	return SiteDomain(
		cacheId = id,
		wapId = siteId,
		name = name,
		domain = domain,
		logo = logo
	)
}
