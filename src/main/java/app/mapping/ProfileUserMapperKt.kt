/*
 * Converts cached profile user rows to domain profile users, wrapping the raw identity user id
 * with IdentityUserId.create; the list variant maps each element in order.
 */
package app.mapping

import com.weldaza.fma.core.data.cache.entities.ProfileUserEntity
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.profile.domain.ProfileDomain

fun ProfileUserEntity.toProfileUser(): ProfileDomain.ProfileUser =
    ProfileDomain.ProfileUser(
        identityUserId = IdentityUserId.create(identityUserId),
        email = email,
        firstName = firstName,
        lastName = lastName,
    )

fun List<ProfileUserEntity>.toProfileUsers(): List<ProfileDomain.ProfileUser> =
    map { it.toProfileUser() }
