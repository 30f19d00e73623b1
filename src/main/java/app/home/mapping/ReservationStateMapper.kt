/*
 * Maps a ResultState onto ReservationUiState: Failure becomes Open, Idle stays Idle, and anything
 * else becomes Unknown.
 */
package app.home.mapping

import com.weldaza.fma.core.domain.ResultState
import com.weldaza.fma.feature.home.presentation.ReservationUiState

fun ResultState.toUiState(): ReservationUiState = when (this) {
    is ResultState.Failure -> ReservationUiState.Open
    is ResultState.Idle -> ReservationUiState.Idle
    else -> ReservationUiState.Unknown
}
