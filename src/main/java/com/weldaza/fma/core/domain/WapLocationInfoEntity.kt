package com.weldaza.fma.core.domain

/**
 * locationId here is Int, while siteId is Long, unlike LocationEntity.
 */
data class LocationInfoEntity(
    val id: Int,
    val siteId: Long,
    val locationId: Int,
    val contactInfo: WapContactInfoEntity,
    val settings: BookingSettings2,
    val fitmetrixInfo: ButtonState,
    val promos: List<WapPromoGroupEntity>,
)
