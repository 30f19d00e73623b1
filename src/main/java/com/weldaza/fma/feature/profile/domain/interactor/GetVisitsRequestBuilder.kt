package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.feature.profile.domain.VisitEntityDirection
import query.VisitQuery
import request.ClassVisitsRequest
import java.time.ZoneOffset
import java.time.ZonedDateTime

/**
 * The signed-in user's ("me") visits request for a query: from daysBack days ago to daysInAdvance
 * days ahead (without days: from now on when upcoming, up to now when previous), classes,
 * appointments and guest visits, oldest first when upcoming, visitLimit a page; none while nobody
 * is signed in.
 */
class GetVisitsRequestBuilder(private val getUserLoginStatus: GetUserLoginStatus) {
    operator fun invoke(query: VisitQuery): ClassVisitsRequest? {
        if (!getUserLoginStatus.isLoggedIn()) return null
        val now = ZonedDateTime.now(ZoneOffset.UTC)
        val upcoming = query.filter == VisitEntityDirection.UPCOMING
        return ClassVisitsRequest(
            userId = "me",
            includeWaitlist = true,
            includeAppointments = query.appointmentsEnabled,
            includeClasses = true,
            includeGuestVisits = true,
            afterDateInUtc = query.daysBack?.let { now.minusDays(it.toLong()) } ?: now.takeIf { upcoming },
            beforeDateInUtc = query.daysInAdvance?.let { now.plusDays(it.toLong()) } ?: now.takeUnless { upcoming },
            page = query.page,
            pageSize = query.visitLimit ?: 100,
            ascending = upcoming
        )
    }
}
