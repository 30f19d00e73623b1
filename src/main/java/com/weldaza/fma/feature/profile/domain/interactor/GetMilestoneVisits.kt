package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.feature.profile.domain.VisitEntityDirection
import kotlinx.coroutines.flow.first
import query.VisitQuery

/**
 * How many visits the signed-in member has made (past, not cancelled), counted for milestones.
 */
class GetMilestoneVisits(private val getPreviousVisits: GetPreviousVisits) {
    suspend fun execute(): Int = getPreviousVisits(
        VisitQuery(0, DAYS_BACK, false, false, false, false, true, VisitEntityDirection.PREVIOUS)
    ).first().list.count { it.isPast }

    private companion object {
        const val DAYS_BACK = 3650
    }
}
