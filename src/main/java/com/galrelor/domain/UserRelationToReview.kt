package com.galrelor.domain

/**
 * The user's relation to a review as the reviews service sends it ("upvote", "downvote", "author").
 */
data class UserRelationToReview(val status: String)
