package app.mapping

import com.weldaza.fma.core.data.cache.entities.GuestBookingEntity as GuestBookingCacheEntity
import com.weldaza.fma.core.domain.GuestBookingEntity

/**
 * Maps a cache GuestBookingCacheEntity to a domain GuestBookingEntity.
 */
fun GuestBookingCacheEntity.toDomain(): GuestBookingEntity = GuestBookingEntity(
    classInstanceId = classInstanceId,
    guestName = guestName,
    siteId = siteId,
    locationId = locationId,
    spotName = spotName,
)

/**
 * Maps a list of cache GuestBookingCacheEntities to domain GuestBookingEntities.
 */
fun List<GuestBookingCacheEntity>.toDomainList(): List<GuestBookingEntity> = map { it.toDomain() }
