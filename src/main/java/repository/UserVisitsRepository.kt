package repository

import com.weldaza.fma.core.data.remote.service.UserVisitsService
import com.weldaza.fma.core.domain.VisitDetails
import com.weldaza.fma.core.domain.VisitPlaceholder
import com.weldaza.fma.core.domain.VisitsWrapper
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import data.mapping.toClassVisit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import request.ClassVisitsRequest
import subscriber.SubscriberId

/**
 * The user's visits for a request, read from the visits service.
 */
class UserVisitsRepository(
    private val userVisitsService: UserVisitsService,
) {
    suspend operator fun invoke(request: ClassVisitsRequest): Flow<VisitsWrapper> {
        val response = userVisitsService.getVisits(request.userId, request.toMap())
        return flowOf(VisitsWrapper(response.map { it.toClassVisit() }))
    }

    /**
     * How the user's class visit [visitId] at the site can be cancelled; null when the user has no
     * such class visit.
     */
    suspend fun getCancellationModel(userId: IdentityUserId, subscriberId: SubscriberId, visitId: Long?): VisitPlaceholder? =
        userVisitsService.getVisits(userId.value, ClassVisitsRequest(userId.value, includeClasses = true, page = null, pageSize = null).toMap())
            .map { it.toClassVisit() }
            .firstOrNull { it.siteVisitId == visitId && it.location.siteId.toLong() == subscriberId.id }
            ?.let { (it.details as? VisitDetails.ClassVisit)?.classDetails?.cancellabilityStatus }
}
