/*
 * Builds a visits request from a query and streams the repository's results for it. When no
 * request can be built, it emits a single empty wrapper instead.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.VisitsWrapper
import query.VisitQuery
import repository.UserVisitsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/** The signed-in user's visits the query's request asks for, as the visits repository lists them. */
class GetPreviousVisits(
    private val getVisitsRequestBuilder: GetVisitsRequestBuilder,
    private val userVisitsRepository: UserVisitsRepository
) : FlowUseCase<VisitQuery, VisitsWrapper> {
    override fun invoke(param: VisitQuery): Flow<VisitsWrapper> = flow {
        val request = getVisitsRequestBuilder(param)
        // The builder returns null when nobody is signed in. In that case the flow emits one empty
        // list and never calls the repository.
        if (request == null) emit(VisitsWrapper(emptyList())) else emitAll(userVisitsRepository(request))
    }
}
