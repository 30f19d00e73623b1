package com.weldaza.fma.feature.location.domain.interactor

import com.weldaza.fma.core.domain.LocationEntity

/**
 * Read-only map of text values keyed by location, delegating every lookup to [value].
 */
@JvmInline
value class ReadOnlyDistanceMap(
    val value: Map<LocationEntity, String>
) : Map<LocationEntity, String> by value {
    /**
     * Value classes get a generated toString; this override fixes the printed form as
     * DistanceToLocationResult(value=...).
     */
    fun lookupOf(location: LocationEntity): String? = value[location]

    override fun toString(): String = "DistanceToLocationResult(value=$value)"
}
