package com.weldaza.fma.feature.profile.domain

import com.weldaza.fma.feature.authentication.domain.IdentityUserId

object UserIdentity {
    /** The current user's identity; userId is null when nobody is signed in. */
    data class UserIdentityInfo(val userId: IdentityUserId?)
}
