/*
 * Streams a user's upcoming visits for a query. A builder turns the query into a repository
 * request, and each list emitted by the repository's flow is mapped. Any class visit whose
 * location's site settings disable reservation cancellation has its waitlist status forced to
 * unwaitlisted.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.VisitDetails
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.core.domain.VisitsWrapper
import com.weldaza.fma.core.domain.WaitlistStatus
import com.weldaza.fma.feature.location.domain.interactor.GetSiteSettings
import query.VisitQuery
import repository.UserVisitsRepository
import request.ClassVisitsRequest
import sitesettings.SiteSettingsRequest

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class GetUpcomingVisits(
    private val getUpcomingVisitsRequestBuilder: GetVisitsRequestBuilder,
    private val userVisitsRepository: UserVisitsRepository,
    private val getSiteSettings: GetSiteSettings
) : FlowUseCase<VisitQuery, List<VisitEntity>> {
    override fun invoke(param: VisitQuery): Flow<List<VisitEntity>> {
        return flow {
            val request = getUpcomingVisitsRequestBuilder(param)
            // When the builder yields no request, the flow emits one empty list and completes
            // without querying the repository.
            if (request == null) {
                emit(emptyList())
            } else {
                emitAll(getVisits(request))
            }
        }
    }

    private suspend fun getVisits(request: ClassVisitsRequest): Flow<List<VisitEntity>> {
        val visitsWrapper = userVisitsRepository(request)
        return visitsWrapper.map { wrapper: VisitsWrapper ->
            wrapper.list.map { visit ->
                val locationId = visit.location.locationId.toString()
                // Site settings are requested separately for every visit on every emission, keyed
                // by the visit's location id as a string.
                val siteSettings = getSiteSettings(SiteSettingsRequest(locationId))

                val details = visit.details
                // Only class visits are rewritten; other detail types, and class visits where
                // cancellation is enabled, pass through unchanged.
                if (details is VisitDetails.ClassVisit && !siteSettings.enableCancelReservation) {
                    visit.copy(
                        details = VisitDetails.ClassVisit(
                            details.classDetails.copy(waitlisting = WaitlistStatus.Unwaitlisted)
                        )
                    )
                } else {
                    visit
                }
            }
        }
    }
}
