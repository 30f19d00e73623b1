package com.weldaza.fma.feature.profile.presentation

/** The row shown when there are no upcoming visits: its text and its explore button. */
data class EmptyScheduleHeader(
    val dayName: String,
    val timeRange: String,
    val exploreAction: ExploreActionState,
)
