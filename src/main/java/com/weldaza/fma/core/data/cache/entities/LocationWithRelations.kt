package com.weldaza.fma.core.data.cache.entities

import androidx.room.Embedded
import androidx.room.Relation
import entities.PromoGroupEntity
import entities.SocialLinkEntity

/**
 * A cached gym with its promo groups and links.
 */
data class LocationWithRelations(
    @Embedded val location: GymEntity,
    @Relation(parentColumn = "id", entityColumn = "promo_group_gym_id") val promoGroups: List<PromoGroupEntity>,
    @Relation(parentColumn = "id", entityColumn = "id") val socialLinks: List<SocialLinkEntity>,
)
