package com.weldaza.fma.core.domain

/**
 * One page of the user's visits.
 */
data class VisitsWrapper(
    val list: List<VisitEntity>,
)
