/*
 * Clears and looks up cached guest bookings. findBookings needs all three keys to match, so a row
 * for the same class instance at another site or location is left out, and no match gives an empty
 * list.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import com.weldaza.fma.core.data.cache.entities.GuestBookingEntity

@Dao
abstract class GuestBookingDao() : BaseDao<GuestBookingEntity>() {

    private val tableName = "guest_bookings"

    @Query("DELETE FROM guest_bookings")
    abstract suspend fun clearBookings()

    @Query("SELECT * FROM guest_bookings WHERE guest_bookings.class_instance_id = :classInstanceId AND guest_bookings.site_id = :siteId AND guest_bookings.location_id = :locationId")
    abstract suspend fun findBookings(
        classInstanceId: Long,
        siteId: Int,
        locationId: Int,
    ): List<GuestBookingEntity>

    companion object
}
