package com.weldaza.fma.feature.familyaccounts.domain.interactor

import com.weldaza.fma.feature.authentication.domain.IdentityUserId

/** Whether the signed-in user has related (family) users to book for. */
class HasRelatedUsers(private val relatedUsers: suspend () -> List<IdentityUserId> = { emptyList() }) {
    suspend operator fun invoke(): Boolean = relatedUsers().isNotEmpty()
}
