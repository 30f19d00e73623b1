/*
 * Copies a domain location into the cache LocationEntity field by field. The domain type is
 * imported under the alias Location.
 */
package app.mapper

import com.weldaza.fma.core.data.cache.entities.LocationEntity
import com.weldaza.fma.core.domain.LocationEntity as Location

fun Location.toProductEntity() = LocationEntity(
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
    isFavorite = isFavorite
)
