package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.domain.ProfileFieldRequirement

/** Which profile fields the selected site requires. */
fun interface GetRequiredSubscriberProfileFields {
    suspend fun execute(): ProfileFieldRequirement
}
