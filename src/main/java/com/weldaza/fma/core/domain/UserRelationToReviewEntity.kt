package com.weldaza.fma.core.domain

/**
 * How the user stands to a review: voted it up or down, wrote it, or none of these.
 */
enum class UserRelationToReviewEntity { UpVote, DownVote, Author, None }
