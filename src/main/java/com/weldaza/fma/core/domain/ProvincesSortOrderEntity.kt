package com.weldaza.fma.core.domain

/** The fields a country's provinces can be sorted by. */
enum class ProvincesSortOrderEntity { ID, NAME }
