/*
 * Emits the signed-in user's reviews once, mapped from the reviews service, or an empty list when
 * the login check fails.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import app.mapping.toReview
import com.weldaza.fma.core.data.remote.service.ReviewsService
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.ProfileClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The signed-in user's reviews of their visits; none while nobody is signed in. */
class GetReviews(
    private val reviewsService: ReviewsService,
    private val getUserLoginStatus: GetUserLoginStatus,
) : FlowUseCase<Unit?, List<ProfileClass>> {

    operator fun invoke(): Flow<List<ProfileClass>> = invoke(null)

    override fun invoke(input: Unit?): Flow<List<ProfileClass>> = flow {
        // Login status is checked when the flow is collected, not when it is created. Each
        // collection therefore checks again and fetches again.
        emit(if (getUserLoginStatus.isLoggedIn()) reviewsService.getReviews("me").map { it.toReview() } else emptyList())
    }
}
