package com.weldaza.fma.core.domain

import java.io.Serializable

/**
 * A review the user wrote of one of their visits (visitId), with the site's reply if any.
 */
data class ProfileClass(
    val id: Long,
    val rating: Int,
    val reviewType: ReviewTypeEntity,
    val reviewText: String,
    val reviewResponse: ReviewResponseState,
    val createdDate: String?,
    val upVotes: Int,
    val downVotes: Int,
    val visitLocation: VisitLocation,
    val reviewedStaff: StaffEntity,
    val userInfo: UserProfile,
    val visitId: Long,
    val visitName: String,
) : Serializable

/** What a review is of, by the reviews service's type id. */
enum class ReviewTypeEntity(val id: Int) {
    CLASS(1),
    APPOINTMENT(2);

    companion object {
        fun fromId(id: Int): ReviewTypeEntity = values().firstOrNull { it.id == id } ?: CLASS
    }
}

/** Whether the site has replied to a review. */
sealed class ReviewResponseState : Serializable {
    object NoResponse : ReviewResponseState()
    data class Replied(val reply: ReviewReply) : ReviewResponseState()
}
