/*
 * Wraps the selected identity user id in a UserIdentityInfo, or returns null when none is
 * selected.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.profile.domain.UserIdentity.UserIdentityInfo

/** The signed-in user's identity; null when signed out. */
class GetSelectedUserIdentityInfo(private val getSelectedIdentityUserId: GetSelectedIdentityUserId) {
    suspend operator fun invoke(): UserIdentityInfo? = getSelectedIdentityUserId()?.let { UserIdentityInfo(it) }
}
