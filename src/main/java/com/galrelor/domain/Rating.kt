package com.galrelor.domain

/**
 * A user's review of a visit, as the reviews service sends it.
 */
data class Rating(
    val id: Long,
    val rating: Int,
    val reviewTypeId: Int,
    val reviewText: String?,
    val reviewResponse: ReviewResponse?,
    val createdDate: String?,
    val upVotes: Int,
    val downVotes: Int,
    val siteId: Long,
    val locationId: Long,
    val masterLocationId: Long,
    val staffId: Long,
    val staffName: String?,
    val userId: String,
    val userFirstName: String?,
    val userLastName: String?,
    val userImageUrl: String?,
    val visitId: Long,
    val visitName: String?,
)
