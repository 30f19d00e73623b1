package com.weldaza.fma.feature.milestones.data

/**
 * The member's visit count, the highest milestone it has reached (null before the first) and the
 * next one; [isNew] when the reached milestone has not been shown yet.
 */
data class MilestoneData(
    val visitCount: Int,
    val reached: Int?,
    val next: Int?,
    val isNew: Boolean,
)
