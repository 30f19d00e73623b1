package com.weldaza.fma.core.domain

import com.weldaza.fma.feature.authentication.domain.interactor.AuthenticationCheck
import com.weldaza.fma.feature.location.domain.interactor.DistanceRequest
import com.weldaza.fma.feature.location.domain.interactor.GetDistanceToLocation
import java.time.temporal.ChronoUnit
import mapping.matches
import org.koin.core.context.GlobalContext
import app.api.contracts.LocationCache
import time.formatRange

suspend fun ClassEntity.appendDistanceToLocation(
    getDistanceToLocation: GetDistanceToLocation = GlobalContext.get().get(),
    locationRepo: LocationCache = GlobalContext.get().get()
): ClassEntity {
    // If the authentication check fails, the entity is returned unchanged and no locations are
    // fetched.
    if (!AuthenticationCheck()) return this

    val locations = locationRepo.fetchLocations()
    val location = locations.firstOrNull { matches(it, this.location) }

    suspend fun getDistance(): String? {
        return if (location == null) null else {
            getDistanceToLocation(
                DistanceRequest(listOf(location), true)
            ).lookupOf(location)
        }
    }

    // When no cached location matches, distanceInLocaleUnits is set to null, replacing any earlier
    // value.
    return copy(distanceInLocaleUnits = getDistance())
}

fun ClassEntity.getDurationMinutes(): Long {
    return when (val dateTime = this.dateTime) {
        is ClassDateTime.DateTime -> {
            // Whole minutes between start and end, e.g. 09:00 to 10:15 gives 75.
            ChronoUnit.MINUTES.between(dateTime.start, dateTime.end)
        }
        else -> {
            // Non-DateTime values have no span, so they yield 0.
            0
        }
    }
}

/**
 * Non-DateTime values give an empty string, even when contained is true.
 */
fun ClassEntity.formatTimeRange(contained: Boolean = false): String {
    return when (val dateTime = this.dateTime) {
        is ClassDateTime.DateTime -> {
            val durationText =
                formatRange(dateTime.start, dateTime.end)
            if (contained) "($durationText)" else durationText
        }
        else -> ""
    }
}
