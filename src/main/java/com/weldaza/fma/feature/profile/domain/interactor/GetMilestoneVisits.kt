package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.feature.profile.domain.VisitEntityDirection
import kotlinx.coroutines.flow.first
import query.VisitQuery

/**
 * How many visits the signed-in member has made (past, not cancelled), counted for milestones,
 * page by page until a page comes back short.
 */
class GetMilestoneVisits(private val getPreviousVisits: GetPreviousVisits) {
    suspend fun execute(): Int {
        var count = 0
        var page = 0
        do {
            val visits = getPreviousVisits(
                VisitQuery(0, DAYS_BACK, false, false, false, false, true, VisitEntityDirection.PREVIOUS, PAGE_SIZE, ++page)
            ).first().list
            count += visits.count { it.isPast }
        } while (visits.size == PAGE_SIZE)
        return count
    }

    private companion object {
        const val DAYS_BACK = 3650
        const val PAGE_SIZE = 100
    }
}
