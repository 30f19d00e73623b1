package mapping

import com.weldaza.fma.feature.profile.presentation.VisitDirectionState

/** Matches schedule rows to the visit a link names. */
object GuestMapper {
    /** Whether the row is the visit [objectId] (its site visit id). */
    fun matchesObjectId(state: VisitDirectionState, objectId: Long): Boolean =
        state is VisitDirectionState.Available && state.entity.siteVisitId == objectId
}
