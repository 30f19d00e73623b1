/*
 * Maps the review status text, matched case-insensitively under the default locale, to the upvote,
 * downvote or author relation; any other text gives None.
 */
package app.mapping

import com.weldaza.fma.core.domain.UserRelationToReviewEntity
import com.galrelor.domain.UserRelationToReview
import java.util.Locale

fun UserRelationToReview.toReviewRelation(): UserRelationToReviewEntity =
    when (status.lowercase(Locale.getDefault())) {
        "upvote" -> UserRelationToReviewEntity.UpVote
        "downvote" -> UserRelationToReviewEntity.DownVote
        "author" -> UserRelationToReviewEntity.Author
        else -> UserRelationToReviewEntity.None
    }
