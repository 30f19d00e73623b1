package com.weldaza.fma.feature.familyaccounts.domain.interactor

import com.weldaza.fma.feature.authentication.domain.IdentityUserId

/**
 * The identity id of the family member the signed-in user books for; null when booking for
 * themselves.
 */
class GetSelectedRelatedIdentityUserId(private val selected: () -> IdentityUserId? = { null }) {
    suspend operator fun invoke(): IdentityUserId? = selected()

    fun transform(): IdentityUserId? = selected()
}
