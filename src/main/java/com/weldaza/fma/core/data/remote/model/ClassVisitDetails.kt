package com.weldaza.fma.core.data.remote.model

import com.google.gson.annotations.SerializedName

/** The class part of a [Visit]; cancellabilityStatus is EarlyCancellable, LateCancellable or NotCancellable. */
data class ClassVisitDetails(
    @SerializedName("ClassId", alternate = ["classId"]) val classId: Long? = null,
    @SerializedName("ClassInstanceId", alternate = ["classInstanceId"]) val classInstanceId: Long? = null,
    @SerializedName("SignedIn", alternate = ["signedIn"]) val signedIn: Boolean? = null,
    @SerializedName("HasSubstituteStaff", alternate = ["hasSubstituteStaff"]) val hasSubstituteStaff: Boolean? = null,
    @SerializedName("Waitlisting", alternate = ["waitlisting"]) val waitlisting: Waitlisting? = null,
    @SerializedName("TotalReviews", alternate = ["totalReviews"]) val totalReviews: Int? = null,
    @SerializedName("AverageReviewRating", alternate = ["averageReviewRating"]) val averageReviewRating: Float? = null,
    @SerializedName("CancellabilityStatus", alternate = ["cancellabilityStatus"]) val cancellabilityStatus: String? = null,
    @SerializedName("IsInPerson", alternate = ["isInPerson"]) val isInPerson: Boolean = false,
    @SerializedName("IsLorrenorLivestream", alternate = ["isLorrenorLivestream"]) val isLorrenorLivestream: Boolean = false,
    @SerializedName("IsOtherLivestream", alternate = ["isOtherLivestream"]) val isOtherLivestream: Boolean = false,
    @SerializedName("LivestreamMeetingLink", alternate = ["livestreamMeetingLink"]) val livestreamMeetingLink: String? = null
)
