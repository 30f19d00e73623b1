package query

import com.weldaza.fma.feature.profile.domain.VisitEntityDirection

/**
 * Which of the user's visits to read: how many days ahead and back (or, without days, the next or
 * last [visitLimit] visits from now, page by page), which kinds count, and the direction (upcoming
 * or previous; [filter] names it too).
 */
data class VisitQuery(
    val daysInAdvance: Int? = null,
    val daysBack: Int? = null,
    val includeCanceledClasses: Boolean = false,
    val defaultSiteOnly: Boolean = false,
    val canceledClasses: Boolean = false,
    val onlineClasses: Boolean = true,
    val includePunchedVisits: Boolean = true,
    val entityDirection: VisitEntityDirection = VisitEntityDirection.UPCOMING,
    val visitLimit: Int? = null,
    val page: Int = 1,
    val isUpcoming: Boolean = entityDirection == VisitEntityDirection.UPCOMING,
    val programEnrolled: Boolean = true,
    val coursesEnrolled: Boolean = true,
    val byPass: Boolean = false,
    val appointmentsEnabled: Boolean = true,
    val filter: VisitEntityDirection = entityDirection,
)
