/*
 * Computes the cancellation state of a class visit. It reads the selected identity user id and the
 * selected location subscriber id, then asks the visits repository for a cancellation model keyed
 * by those ids and the class's visit id. The repository result is turned into a
 * VisitCancellationState by VisitCancellationMapper.
 */
package com.weldaza.fma.feature.book.domain.interactor

import com.weldaza.fma.core.data.cache.exception.DataNotFoundException
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.UseCase
import com.weldaza.fma.core.domain.visitId
import com.weldaza.fma.feature.home.presentation.VisitCancellationState
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocationSubscriberId
import mapper.VisitCancellationMapper
import repository.UserVisitsRepository

class GetVisitCancellationState(
    private val visitsRepository: UserVisitsRepository,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
    private val getSelectedLocationSubscriberId: GetSelectedLocationSubscriberId,
) : UseCase<ClassEntity?, VisitCancellationState> {

    override suspend fun invoke(param: ClassEntity?): VisitCancellationState {
        // A null class throws before any user or location lookup is made.
        if (param == null) throw IllegalArgumentException()
        // A missing identity user id stops the call with DataNotFoundException; the subscriber id
        // gets no null check here.
        val identityUserId = getSelectedIdentityUserId()
            ?: throw DataNotFoundException("Cannot get cancellation state because no identity user id was found")
        val subscriberId = getSelectedLocationSubscriberId()
        val visitId = param.visitId

        val mapperResult = visitsRepository.getCancellationModel(
            identityUserId, subscriberId, visitId,
        )

        // When the mapper returns null for the repository result, IllegalArgumentException is
        // thrown instead of returning a state.
        return VisitCancellationMapper.map(mapperResult) ?: throw IllegalArgumentException()
    }
}
