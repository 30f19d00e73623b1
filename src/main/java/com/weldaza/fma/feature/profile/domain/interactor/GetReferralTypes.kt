package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.domain.ProfileFieldValue

/** The referral types ("referred by" choices) the selected site offers. */
fun interface GetReferralTypes {
    suspend fun execute(): List<ProfileFieldValue>
}
