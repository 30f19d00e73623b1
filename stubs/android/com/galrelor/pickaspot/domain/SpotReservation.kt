/*
 * Stand-in for the company's pick-a-spot module, which is not available here: a spot reserved in
 * a class, with only the members the app calls.
 */
package com.galrelor.pickaspot.domain

class SpotReservation(
    val spotId: String,
    val spotName: String,
    val spotIconUrl: String?,
    val status: Status,
) {
    enum class Status { CONFIRMED, PENDING }

    /** The spot is held for the member (the reservation is confirmed). */
    val isLive: Boolean get() = status == Status.CONFIRMED

    fun g(): String = spotId
    fun c(): String = spotName
    fun d(): String? = spotIconUrl
    fun h(): Status = status
}
