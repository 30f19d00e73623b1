/*
 * Turns a remote class-visit details record into the domain entity and replaces each missing field
 * with 0, false or an empty value, so the entity holds no nulls. The cancellability string and the
 * format flags are each reduced to one fixed placeholder or content-format case.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.ClassVisitDetails
import com.weldaza.fma.core.domain.ClassVisitDetailsEntity
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.VisitPlaceholder
import com.weldaza.fma.core.domain.WaitlistStatus
import data.mapping.toWaitlist

/**
 * A present waitlisting becomes Waitlisted, wrapping its converted form, and an absent one becomes
 * Unwaitlisted. Any cancellability string other than the two named ones, null included, gives
 * EmptyPlaceholder, the same as "EarlyCancellable".
 */
fun ClassVisitDetails.toClassVisit() = ClassVisitDetailsEntity(
    classId = classId ?: 0L,
    classInstanceId = classInstanceId ?: 0L,
    signedIn = signedIn ?: false,
    substituteStaff = hasSubstituteStaff ?: false,
    waitlisting = waitlisting?.let { WaitlistStatus.Waitlisted(it.toWaitlist()) }
        ?: WaitlistStatus.Unwaitlisted,
    totalReviews = totalReviews ?: 0,
    averageReviewRating = averageReviewRating ?: 0f,
    cancellabilityStatus = when (cancellabilityStatus) {
        "LateCancellable" -> VisitPlaceholder.HiddenPlaceholder
        "NotCancellable" -> VisitPlaceholder.UnknownPlaceholder
        "EarlyCancellable" -> VisitPlaceholder.EmptyPlaceholder
        else -> VisitPlaceholder.EmptyPlaceholder
    },
    contentFormatEntity = when {
        // The flags are tested in order, so in-person wins even when a livestream flag is also
        // set. A missing meeting link becomes an empty URL.
        this.isInPerson -> ContentFormat.Standard

        this.isLorrenorLivestream -> ContentFormat.LorrenorLivestream(
            this.livestreamMeetingLink.orEmpty()
        )

        this.isOtherLivestream -> ContentFormat.Custom(
            this.livestreamMeetingLink.orEmpty()
        )

        else -> ContentFormat.Standard
    },
)
