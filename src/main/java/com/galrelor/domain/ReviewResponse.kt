package com.galrelor.domain

/**
 * A site's reply to a review, as the reviews service sends it.
 */
data class ReviewResponse(
    val id: Long,
    val reviewId: Long,
    val responseText: String?,
    val dateRespondedDate: String?,
    val isDeleted: Boolean,
)
