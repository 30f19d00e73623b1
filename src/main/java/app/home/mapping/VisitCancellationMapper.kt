/*
 * Maps a LoadState to VisitCancellationState: Idle means early-cancellable, Ready means
 * late-cancellable, Busy means not cancellable, and any other state is UNKNOWN.
 */
package app.home.mapping

import com.weldaza.fma.core.domain.LoadState
import com.weldaza.fma.feature.home.presentation.VisitCancellationState

fun LoadState.toCancellationState(): VisitCancellationState = when (this) {
    is LoadState.Idle -> VisitCancellationState.EARLY_CANCELLABLE
    is LoadState.Ready -> VisitCancellationState.LATE_CANCELLABLE
    is LoadState.Busy -> VisitCancellationState.NOT_CANCELLABLE
    else -> VisitCancellationState.UNKNOWN
}
