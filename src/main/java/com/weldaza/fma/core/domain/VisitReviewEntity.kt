/*
 * Holds one visit review's id, rating and text body, compared by value.
 */
package com.weldaza.fma.core.domain

data class VisitReviewEntity(
    val reviewId: Long,
    val rating: Int,
    val body: String
)
