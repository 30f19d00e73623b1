package com.weldaza.fma.feature.location.domain.interactor

import com.weldaza.fma.core.domain.LocationEntity

/**
 * The locations to measure the distance to.
 */
class DistanceRequest(
    val locations: List<LocationEntity>,
    val single: Boolean = false,
) : List<LocationEntity> by locations
