/*
 * Maps guest bookings to their cache-layer form and builds one guest booking per guest of a class
 * visit, resolving names and spot labels through the Context.
 */
package com.weldaza.fma.core.domain

import android.content.Context
import app.home.mapping.toSpotState
import com.weldaza.fma.R

fun GuestBookingEntity.toCacheEntity() = com.weldaza.fma.core.data.cache.entities.GuestBookingEntity(
    classInstanceId = classInstanceId,
    guestName = guestName,
    locationId = locationId,
    siteId = siteId,
    spotName = spotName
)

/**
 * Each guest gets the visit's class instance, site, location and spot label; unnamed guests get
 * the localized guest string.
 */
fun VisitEntity.toGuestBookings(context: Context): List<GuestBookingEntity> {
    (details as? VisitDetails.ClassVisit)?.let { classVisit ->
        return guestData?.guests?.map { guest ->
            GuestBookingEntity(
                classInstanceId = classVisit.classDetails.classInstanceId,
                guestName = guest.name ?: context.getString(R.string.guest),
                siteId = location.siteId,
                locationId = location.locationId,
                spotName = classVisit.classDetails.spotReservation
                    ?.toSpotState()
                    ?.label(context)
            )
        } ?: emptyList()
    }
    // Reached only when the details are not a class visit.
    return emptyList()
}
