/*
 * Converts a Rating into the ProfileClass review model, building its nested visit location,
 * reviewed staff and reviewer profile from the Rating's flat fields. A rating that has a response
 * becomes Replied; one without becomes NoResponse.
 */
package app.mapping

import com.weldaza.fma.core.domain.Address
import com.weldaza.fma.core.domain.ProfileClass
import com.weldaza.fma.core.domain.ReviewResponseState
import com.weldaza.fma.core.domain.ReviewTypeEntity
import com.weldaza.fma.core.domain.StaffEntity
import com.weldaza.fma.core.domain.UserProfile
import com.weldaza.fma.core.domain.VisitLocation
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.galrelor.domain.Rating
import connect.ConnectUserId
import java.time.LocalDate
import java.time.ZoneId

/**
 * reviewTypeId is resolved through ReviewTypeEntity.fromId, and a missing reviewText or visitName
 * becomes an empty string.
 */
fun Rating.toReview(): ProfileClass =
    ProfileClass(
        id = id,
        rating = rating,
        reviewType = ReviewTypeEntity.fromId(reviewTypeId),
        reviewText = reviewText.orEmpty(),
        reviewResponse = reviewResponse?.let { ReviewResponseState.Replied(it.toReviewResponse()) }
            ?: ReviewResponseState.NoResponse,
        createdDate = createdDate,
        upVotes = upVotes,
        downVotes = downVotes,
        visitLocation = toVisitLocation(),
        reviewedStaff = toReviewedStaff(),
        userInfo = toReviewUser(),
        visitId = visitId,
        visitName = visitName.orEmpty()
    )

/**
 * Only siteId, locationId and masterLocationId come from the rating; the country, address parts
 * and time zone names are blank, and the zone is the device's system default, not the location's
 * own.
 */
private fun Rating.toVisitLocation(): VisitLocation {
    return VisitLocation(
        siteId = siteId,
        locationId = locationId,
        id = masterLocationId,
        country = "",
        address = Address("", "", "", "", ""),
        timeZoneName = "",
        tempTimeZone = "",
        timeZone = ZoneId.systemDefault()
    )
}

/**
 * staffName fills both name and firstName; lastName is always blank.
 */
private fun Rating.toReviewedStaff(): StaffEntity {
    return StaffEntity(
        id = staffId,
        name = staffName.orEmpty(),
        firstName = staffName.orEmpty(),
        lastName = ""
    )
}

/**
 * Only the user id, names and image URL come from the rating; the other contact fields are blank,
 * relationships is empty, identityUserId is IdentityUserId.empty(), and birthDate is LocalDate.MAX
 * rather than a real date.
 */
private fun Rating.toReviewUser(): UserProfile {
    return UserProfile(
        userId = ConnectUserId.from(userId),
        clientId = "",
        firstName = userFirstName.orEmpty(),
        lastName = userLastName.orEmpty(),
        middleName = "",
        email = "",
        mobilePhone = "",
        homePhone = "",
        workPhone = "",
        address = "",
        isBlocked = false,
        status = "",
        photoUrl = userImageUrl.orEmpty(),
        identityUserId = IdentityUserId.empty(),
        relationships = emptyList(),
        birthDate = LocalDate.MAX,
    )
}
