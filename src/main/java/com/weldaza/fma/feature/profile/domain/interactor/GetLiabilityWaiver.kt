package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.domain.LiabilityWaiverEntity

/** The selected site's liability waiver: its text and whether it is enabled and required. */
fun interface GetLiabilityWaiver {
    suspend fun execute(): LiabilityWaiverEntity
}
