package repository

import com.weldaza.fma.core.data.remote.service.UserVisitsService
import com.weldaza.fma.core.domain.VisitsWrapper
import data.mapping.toClassVisit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import request.ClassVisitsRequest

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
}
