package mapping

import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.core.domain.VisitLocation

/**
 * A stored location matches a visit's location when both name the same site and location.
 */
fun matches(location: LocationEntity, visitLocation: VisitLocation): Boolean =
    location.siteId == visitLocation.siteId && location.locationId == visitLocation.locationId
