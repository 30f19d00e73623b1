package app.mapping

import com.weldaza.fma.core.domain.WapPromoGroupEntity
import entities.PromoGroupEntity

/**
 * Pure conversion for promo-group entities.
 */
fun WapPromoGroupEntity.toEntity(gymId: Int, sortOrder: Int): PromoGroupEntity =
    PromoGroupEntity(
        id = id,
        name = name,
        description = description,
        gymId = gymId,
        sortOrder = sortOrder,
    )
