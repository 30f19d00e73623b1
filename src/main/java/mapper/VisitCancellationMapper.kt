package mapper

import com.weldaza.fma.core.domain.VisitPlaceholder
import com.weldaza.fma.feature.home.presentation.VisitCancellationState

/**
 * A visit's cancellability as ClassDetailsMapper stores it (Empty: early, Hidden: late, Unknown:
 * not cancellable); null when the visit was not found.
 */
object VisitCancellationMapper {
    fun map(placeholder: VisitPlaceholder?): VisitCancellationState? = when (placeholder) {
        VisitPlaceholder.EmptyPlaceholder -> VisitCancellationState.EARLY_CANCELLABLE
        VisitPlaceholder.HiddenPlaceholder -> VisitCancellationState.LATE_CANCELLABLE
        VisitPlaceholder.UnknownPlaceholder -> VisitCancellationState.NOT_CANCELLABLE
        null -> null
    }
}
