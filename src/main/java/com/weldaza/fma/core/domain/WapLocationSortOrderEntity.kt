package com.weldaza.fma.core.domain

/**
 * What a location list can be sorted by, with the cached column each one names.
 */
enum class WapLocationSortOrderEntity(val column: String) {
    NAME("location_name"),
    STATE("state"),
    COUNTRY("country"),
}
