/*
 * Turns an optional spot reservation into PickASpotState. A null reservation gives
 * UnavailableSpot, and any reservation gives AvailableSpot.
 */
package app.home.mapping

import com.weldaza.fma.feature.home.presentation.PickASpotState
import com.galrelor.pickaspot.domain.SpotReservation

fun SpotReservation?.toSpotState(): PickASpotState {
    return if (this == null) {
        PickASpotState.UnavailableSpot
    } else {
        // Three values come straight from the reservation, and the fourth argument is true only
        // when its status is CONFIRMED.
        PickASpotState.AvailableSpot(
            g(),
            c(),
            d(),
            h() == SpotReservation.Status.CONFIRMED
        )
    }
}
