package com.weldaza.fma.feature.book.classes.domain.interactor.param

/**
 * Which classes GetClassesMultiLocation asks each selected location for: the class types (program
 * ids), the dates (yyyy-MM-dd) and whether unavailable classes are included.
 */
data class MultiLocationParam(
    val classTypeIds: List<Int>,
    val startDate: String,
    val endDate: String,
    val includeUnavailable: Boolean,
)
