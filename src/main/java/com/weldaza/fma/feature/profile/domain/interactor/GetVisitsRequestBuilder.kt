package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.feature.profile.domain.VisitEntityDirection
import query.VisitQuery
import request.ClassVisitsRequest
import java.time.ZoneOffset
import java.time.ZonedDateTime

/**
 * The signed-in user's ("me") visits request for a query: from daysBack days ago to daysInAdvance
 * days ahead, classes, appointments and guest visits, oldest first when upcoming.
 */
class GetVisitsRequestBuilder {
    operator fun invoke(query: VisitQuery): ClassVisitsRequest? {
        val now = ZonedDateTime.now(ZoneOffset.UTC)
        return ClassVisitsRequest(
            userId = "me",
            includeWaitlist = true,
            includeAppointments = true,
            includeClasses = true,
            includeGuestVisits = true,
            afterDateInUtc = now.minusDays(query.daysBack.toLong()),
            beforeDateInUtc = now.plusDays(query.daysInAdvance.toLong()),
            pageSize = 100,
            ascending = query.entityDirection == VisitEntityDirection.UPCOMING
        )
    }
}
