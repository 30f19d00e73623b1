package app.mapping

import com.weldaza.fma.core.domain.WapPromoGroupEntity
import promo.PromoGroupEntity

/**
 * Converts [PromoGroupEntity] to [WapPromoGroupEntity]
 */
fun PromoGroupEntity.toWapPromoGroup(): WapPromoGroupEntity =
    WapPromoGroupEntity(
        id = id,
        name = name,
        description = description
    )
