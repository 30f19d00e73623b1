/*
 * Serves guest bookings by fetching upcoming visits over the network and mirroring them into a
 * local DAO cache, which per-class lookups then read. getAllLocations runs the network path: it
 * empties the cache, collects the visits flow, and writes each derived booking to both the cache
 * and the returned list. getClassLocations only reads the cache, so it finds bookings only after a
 * network pass has filled it.
 */
package com.weldaza.fma.core.data

import android.content.Context
import app.api.contracts.LocationService
import app.mapping.toDomainList
import com.weldaza.fma.core.data.cache.CacheResult
import com.weldaza.fma.core.data.cache.GuestBookingDao
import com.weldaza.fma.core.data.cache.toCacheResult
import com.weldaza.fma.core.data.cache.entities.GuestBookingEntity as CacheGuestBookingEntity
import com.weldaza.fma.core.domain.GuestBookingEntity
import com.weldaza.fma.core.domain.toCacheEntity
import com.weldaza.fma.core.domain.toGuestBookings
import com.weldaza.fma.feature.profile.domain.VisitEntityDirection
import com.weldaza.fma.feature.profile.domain.interactor.GetUpcomingVisits
import query.VisitQuery

class GuestBookingsRepositoryImpl(
    private val getUpcomingVisits: GetUpcomingVisits,
    private val cacheGuestBookingService: GuestBookingDao,
    private val context: Context
) : LocationService {

    companion object

    /**
     * The query covers one day back to seven days ahead. It includes punched and online visits but
     * leaves out canceled ones.
     */
    private val visitQuery = VisitQuery(
        daysInAdvance = 7,
        daysBack = 1,
        includeCanceledClasses = false,
        defaultSiteOnly = false,
        canceledClasses = false,
        onlineClasses = true,
        includePunchedVisits = true,
        entityDirection = VisitEntityDirection.UPCOMING
    )

    private suspend fun getGuestBookingsFromCache(classInstanceId: Long, siteId: Int, locationId: Int): CacheResult<List<CacheGuestBookingEntity>> {
        val data = cacheGuestBookingService.findBookings(classInstanceId, siteId, locationId)
        return data.toCacheResult()
    }

    private suspend fun getGuestVisitsFromNetwork(): List<GuestBookingEntity> {
        // The cache is cleared first so it holds only bookings from this fetch. If collection
        // throws midway, the cache keeps just the bookings inserted before the failure.
        cacheGuestBookingService.clearBookings()
        val guestVisits = mutableListOf<GuestBookingEntity>()

        // Collection suspends until the flow completes, and bookings from every emission are
        // appended rather than replacing earlier ones.
        getUpcomingVisits(visitQuery).collect { visits ->
            val visitsWithGuests = visits.filter { it.guestData != null }

            visitsWithGuests
                .flatMap { visit -> visit.toGuestBookings(context) }
                .forEach { booking ->
                    cacheGuestBookingService.insert(booking.toCacheEntity())
                    guestVisits += booking
                }
        }

        return guestVisits
    }

    override suspend fun getAllLocations(): List<GuestBookingEntity> {
        return getGuestVisitsFromNetwork()
    }

    override suspend fun getClassLocations(classInstanceId: Long, siteId: Int, locationId: Int): List<GuestBookingEntity> {
        // Any result other than Success yields an empty list; it never falls back to a network
        // fetch.
        return when (val cacheResult = getGuestBookingsFromCache(classInstanceId, siteId, locationId)) {
            is CacheResult.Success -> cacheResult.data.toDomainList()
            else -> emptyList()
        }
    }

}
