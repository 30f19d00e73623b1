/*
 * Maps a ReviewResponse to ReviewReply, with a missing responseText becoming an empty string.
 */
package app.mapping

import com.weldaza.fma.core.domain.ReviewReply
import com.galrelor.domain.ReviewResponse

fun ReviewResponse.toReviewResponse(): ReviewReply =
    ReviewReply(
        id = id,
        reviewId = reviewId,
        responseText = responseText.orEmpty(),
        dateRespondedDate = dateRespondedDate,
        isDeleted = isDeleted
    )
