package query

import com.weldaza.fma.feature.profile.domain.VisitEntityDirection

/**
 * Which of the user's visits to read: how many days ahead and back, which kinds count, and the
 * direction (upcoming or previous).
 */
data class VisitQuery(
    val daysInAdvance: Int,
    val daysBack: Int,
    val includeCanceledClasses: Boolean,
    val defaultSiteOnly: Boolean,
    val canceledClasses: Boolean,
    val onlineClasses: Boolean,
    val includePunchedVisits: Boolean,
    val entityDirection: VisitEntityDirection,
)
