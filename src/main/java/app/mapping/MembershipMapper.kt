package app.mapping

import com.weldaza.fma.core.data.cache.entities.LocationEntity as DataLocationEntity
import com.weldaza.fma.core.domain.LocationEntity as DomainLocationEntity

/**
 * Pure conversion for locations.
 */
fun DataLocationEntity.toDomain(): DomainLocationEntity = DomainLocationEntity(
    id = id,
    locationName = locationName,
    country = country,
    city = city,
    state = state,
    address = address,
    siteId = siteId,
    locationId = locationId,
    latitude = latitude,
    longitude = longitude,
    isFavorite = isFavorite,
)
