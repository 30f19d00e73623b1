package app.mapping

import com.weldaza.fma.core.data.remote.model.Location
import com.weldaza.fma.core.domain.HomeLocationEntity
import java.time.ZoneId

/**
 * The home screen's location of a service's location: its one name stands for site and location,
 * and a missing zone is the device's.
 */
fun Location?.toHomeLocation() = HomeLocationEntity(
    siteId = this?.siteId?.toLong() ?: 0L,
    locationId = this?.id?.toLong() ?: 0L,
    siteName = this?.name.orEmpty(),
    locationName = this?.name.orEmpty(),
    timeZoneId = this?.timeZoneId?.let { ZoneId.of(it) } ?: ZoneId.systemDefault(),
    latitude = this?.latitude ?: 0.0,
    longitude = this?.longitude ?: 0.0,
)
