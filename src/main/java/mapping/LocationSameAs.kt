package mapping

import com.weldaza.fma.core.domain.LocationEntity

/**
 * Two stored locations are the same when both name the same site and location; null is none.
 */
fun LocationEntity.sameAs(other: LocationEntity?): Boolean =
    other != null && siteId == other.siteId && locationId == other.locationId
