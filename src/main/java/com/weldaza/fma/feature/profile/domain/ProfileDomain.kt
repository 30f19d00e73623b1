package com.weldaza.fma.feature.profile.domain

import com.weldaza.fma.feature.authentication.domain.IdentityUserId

/** The user's profiles: the identity user, and one item per site they have a profile at. */
sealed interface ProfileDomain {
    data class ProfileUser(
        val identityUserId: IdentityUserId,
        val email: String?,
        val firstName: String?,
        val lastName: String?,
    ) : ProfileDomain {
        fun id() = identityUserId.value
    }

    /** The user's profile at one site. */
    class Item(
        private val user: ProfileUser,
        private val siteId: String,
        private val name: String?,
        private val gender: String?,
    ) : ProfileDomain {
        fun user() = user
        fun siteId() = siteId
        fun name() = name
        fun gender() = gender
    }
}
