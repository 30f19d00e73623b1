package com.weldaza.fma.core.domain

import java.io.Serializable

/**
 * A site's reply to a review.
 */
data class ReviewReply(
    val id: Long,
    val reviewId: Long,
    val responseText: String,
    val dateRespondedDate: String?,
    val isDeleted: Boolean,
) : Serializable
