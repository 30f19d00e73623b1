/*
 * Maps profile domain items, singly or by list, to cache entities whose id is taken from the
 * item's user.
 */
package app.mapper

import com.weldaza.fma.core.data.cache.entities.ProfileEntity
import com.weldaza.fma.feature.profile.domain.ProfileDomain

// Model mapping
fun ProfileDomain.Item.toProfileEntity(): ProfileEntity = ProfileEntity(
    id = user().id(),
    siteId = siteId(),
    name = name(),
    gender = gender(),
)

fun List<ProfileDomain.Item>.toProfileEntities() = map { it.toProfileEntity() }
