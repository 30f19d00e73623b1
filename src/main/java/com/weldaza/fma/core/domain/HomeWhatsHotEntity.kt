/*
 * Pairs a promo group with a single Promo from the model package.
 */
package com.weldaza.fma.core.domain

import com.weldaza.fma.model.Promo

data class HomeWhatsHotEntity(
    val promoGroup: WapPromoGroupEntity,
    val firstPromo: Promo
)
