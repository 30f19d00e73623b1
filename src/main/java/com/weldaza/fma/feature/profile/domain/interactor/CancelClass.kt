package com.weldaza.fma.feature.profile.domain.interactor

import cancellation.CancelClassParams
import com.weldaza.fma.core.data.remote.service.UserVisitsService
import com.weldaza.fma.core.domain.FlowUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Cancels one of the signed-in user's bookings (early or late, as the site allows) or leaves a
 * waitlist; emits once when done.
 */
class CancelClass(private val userVisitsService: UserVisitsService) : FlowUseCase<CancelClassParams, Unit> {
    override fun invoke(input: CancelClassParams): Flow<Unit> = flow {
        userVisitsService.cancelVisit(input.siteId, "me", input.id.toString(), input.isWaitlistEntry)
        emit(Unit)
    }
}
