package com.weldaza.fma.feature.home.presentation

/**
 * A past visit on the home screen (the last visit module).
 */
data class VisitSummary(
    val id: Long,
    val visitType: VisitType,
    val locationId: Long,
    val instanceId: Long,
    val instructorEmail: String?,
    val description: String?,
    val visitDateTimeLocation: String,
    val reviewId: Long?,
    val rating: Int?,
    val review: String?,
    val spotState: PickASpotState,
    val durationMinutes: Int,
    val dateLabel: String,
    val timeLabel: String,
) {
    /** The visit's name: its description. */
    val name: String
        get() = description.orEmpty()

    /** The site's id of the visit. */
    val siteVisitId: String
        get() = id.toString()
}
