/*
 * Builds a review entity from remote data: a null reviewId throws, a null rating becomes 0 and a
 * null body becomes empty.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.VisitReviewModuleData
import com.weldaza.fma.core.domain.VisitReviewEntity

fun VisitReviewModuleData.toReview(): VisitReviewEntity {
    return VisitReviewEntity(
        reviewId = this.reviewId
            ?: error("reviewId required"),
        rating = this.rating ?: 0,
        body = this.body ?: "",
    )
}
