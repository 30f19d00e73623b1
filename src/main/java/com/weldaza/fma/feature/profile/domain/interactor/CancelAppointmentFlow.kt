package com.weldaza.fma.feature.profile.domain.interactor

import cancellation.CancelClassParams
import com.weldaza.fma.core.domain.FlowUseCase

/**
 * Cancelling an appointment, held by the home screen's next visit module: the visit is cancelled as
 * the profile's schedule cancels it, through [CancelClass].
 */
class CancelAppointmentFlow(cancelClass: CancelClass) : FlowUseCase<CancelClassParams, Unit> by cancelClass
