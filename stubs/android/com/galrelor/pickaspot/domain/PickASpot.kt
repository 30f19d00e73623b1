/*
 * Stand-in for the company's pick-a-spot module, which is not available here: the ids, results
 * and statuses the app passes to and gets from it, with only the members the app calls.
 */
package com.galrelor.pickaspot.domain

data class SpotId(val value: String) {
    constructor(value: Int) : this(value.toString())
}

data class ReservationId(val value: String)

data class VisitId(val value: String)

data class ClassInstanceId(val value: String)

/** A class instance as the member's reservations are keyed by. */
data class PlaceId(val value: String)

data class SubscriberClientId(val value: String)

data class SpotNumber(val value: String)

data class Longitude(val value: String)

data class Latitude(val value: String)

typealias LocationLongitude = Longitude

typealias LocationLatitude = Latitude

/** Where a class takes place. */
data class ClassLocation(val longitude: Longitude, val latitude: Latitude)

/** Whether a class lets its members pick a spot. */
sealed class PickASpotStatus(val isEnabled: Boolean) {
    class Available(val freeSpots: Int) : PickASpotStatus(true)
    object Unavailable : PickASpotStatus(false)
}

/** Whether a spot can still be picked in a class. */
sealed class PickASpotResult {
    object Available : PickASpotResult()
    object Unavailable : PickASpotResult()
}

/** What the pick-a-spot screen hands back: a held spot, a spot chosen to hold later, or a full class. */
sealed class ReservationResult {
    class Reserved(val reservationId: String, val spotId: Int, val spotIconUrl: String?, val groupName: String?) : ReservationResult()
    class Unreserved(val spotId: Int, val spotIconUrl: String?, val groupName: String?) : ReservationResult()
    object Full : ReservationResult()
}

/** A taken spot, or a hold that no longer stands (the service's spot_not_available). */
class SpotNotAvailableException(message: String) : Exception(message)

fun isSameSpot(first: String, second: String): Boolean = first.trim() == second.trim()

/** A spot in a class, by its id and the name it shows. */
data class Spot(val id: SpotId, val name: String)
