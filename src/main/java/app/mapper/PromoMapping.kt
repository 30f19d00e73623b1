/*
 * Builds cache entities for the promos of one group and gym; each entity id joins the group id and
 * the promo number.
 */
package app.mapper

import com.weldaza.fma.core.data.cache.entities.PromoEntity
import com.weldaza.fma.model.Promo

// Model mapping
fun Promo.toPromoEntity(groupId: String, gymId: String): PromoEntity = PromoEntity(
    id = groupId + number,
    gymId = gymId,
    promoGroupId = groupId,
    number = number,
    title = title,
    imageUrl = url,
    link = link,
)

/**
 * Every promo in the list gets the same group and gym.
 */
fun List<Promo>.toPromoEntities(
    groupId: String,
    gymId: String
): List<PromoEntity> = map {
    it.toPromoEntity(
        groupId = groupId,
        gymId = gymId
    )
}
