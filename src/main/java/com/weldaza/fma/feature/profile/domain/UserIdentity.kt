package com.weldaza.fma.feature.profile.domain

import com.weldaza.fma.feature.authentication.domain.IdentityUserId

object UserIdentity {
    /**
     * The current user's identity; userId is null when nobody is signed in. An identity associated
     * with the user carries its [name], and [isDependent] for a family member linked to them.
     */
    data class UserIdentityInfo(val userId: IdentityUserId?, val name: String? = null, val isDependent: Boolean = false)
}
