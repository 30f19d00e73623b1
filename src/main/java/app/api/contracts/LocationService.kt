/*
 * Suspending lookups that return GuestBookingEntity lists, either for all locations or for one
 * class instance at a given site and location.
 */
package app.api.contracts

import com.weldaza.fma.core.domain.GuestBookingEntity

interface LocationService {
    suspend fun getAllLocations(): List<GuestBookingEntity>
    suspend fun getClassLocations(classInstanceId: Long, siteId: Int, locationId: Int): List<GuestBookingEntity>
}
