package app.mapping

import com.weldaza.fma.core.domain.WapPromoGroupEntity
import entities.PromoGroupEntity

/**
 * Converts [PromoGroupEntity] to [WapPromoGroupEntity]
 */
fun PromoGroupEntity.toWapPromoGroup(): WapPromoGroupEntity =
    WapPromoGroupEntity(
        id = id,
        name = name,
        description = description
    )
