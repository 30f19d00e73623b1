/*
 * Rebuilds domain objects from a home-screen VisitSummary: toReview yields a ProfileClass and
 * toBooking yields a VisitEntity. Both branch on visitType, treating APPOINTMENT one way and every
 * other type as a class. For the review, visitId is instanceId for appointments and siteVisitId
 * otherwise. A missing reviewId becomes 0L, a missing rating 0 and a missing review text an empty
 * string. Only the ids, name, location id, instructor field and review data come from the summary.
 * Dates, addresses, credits, staff names and the user profile are fixed placeholders and should
 * not be read from the results.
 */
package app.home.mapping

import app.user.ConnectUserId
import com.weldaza.fma.core.domain.AppointmentDetailsEntity
import com.weldaza.fma.core.domain.Address
import com.weldaza.fma.core.domain.ClassVisitDetailsEntity
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.ProfileClass
import com.weldaza.fma.core.domain.ProfileStatus
import com.weldaza.fma.core.domain.ReviewTypeEntity
import com.weldaza.fma.core.domain.StaffEntity
import com.weldaza.fma.core.domain.StaffRole
import com.weldaza.fma.core.domain.UserProfile
import com.weldaza.fma.core.domain.VisitDetails
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.core.domain.VisitLocation
import com.weldaza.fma.core.domain.VisitPlaceholder
import com.weldaza.fma.core.domain.VisitTime
import com.weldaza.fma.core.domain.WaitlistStatus
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.home.presentation.VisitSummary
import com.weldaza.fma.feature.home.presentation.VisitType
import com.weldaza.fma.feature.profile.presentation.AccessState
import com.galrelor.domain.ProgramType
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

// Fields the summary does not carry are filled with empty placeholder values.
fun VisitSummary.toReview(): ProfileClass = ProfileClass(
    id = reviewId ?: 0L,
    rating = rating ?: 0,
    entityType = if (visitType == VisitType.APPOINTMENT) ReviewTypeEntity.APPOINTMENT
    else ReviewTypeEntity.CLASS,
    description = review ?: "",
    status = ProfileStatus.Unknown,
    completedDate = Date(),
    attendees = 0,
    activityRank = 0,
    location = VisitLocation(
        id = locationId.toInt(),
        subscriptionCredits = 0,
        totalCredits = 0L,
        name = "",
        address = Address("", "", "", "", ""),
        customLabelSingular = "",
        customLabelPlural = "",
        timezone = ZoneId.systemDefault()
    ),
    instructor = StaffEntity(
        id = 0L,
        userId = "",
        userCredentials = "",
        firstName = "",
        imageUrl = instructorEmail ?: "",
    ),
    profile = UserProfile(
        ConnectUserId.empty(),
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        false,
        "",
        "",
        IdentityUserId.empty(),
        emptyList(),
        LocalDate.MAX,
    ),
    visitId = if (visitType == VisitType.APPOINTMENT) instanceId else siteVisitId,
    name = name,
)

// Fields the summary does not carry are filled with empty placeholder values.
fun VisitSummary.toBooking(): VisitEntity {
    // siteVisitId is stored in description, and instanceId goes into the appointment or class
    // details. instructorEmail, which the home mappers fill from the staff imageUrl via getName,
    // is put back into StaffEntity.imageUrl, so calling getName on this Named staff returns the
    // same string. A null instructorEmail becomes an empty string. time is LocalDate.MIN and
    // isCancelled is false whatever the source visit was.
    return VisitEntity(
        programType = if (visitType == VisitType.APPOINTMENT) ProgramType.APPOINTMENT
        else ProgramType.CLASS,
        name = name,
        siteId = "",
        description = siteVisitId,
        time = VisitTime.Date2(LocalDate.MIN),
        location = VisitLocation(
            id = locationId.toInt(),
            subscriptionCredits = 0,
            totalCredits = 0L,
            name = "",
            address = Address("", "", "", "", ""),
            customLabelSingular = "",
            customLabelPlural = "",
            timezone = ZoneId.systemDefault()
        ),
        staff = StaffRole.Named(
            staff = StaffEntity(
                id = 0L,
                userId = "",
                userCredentials = "",
                firstName = "",
                imageUrl = instructorEmail ?: "",
            )
        ),
        isCancelled = false,
        visitDetails =
            if (visitType == VisitType.APPOINTMENT) VisitDetails.AppointmentVisit(
                AppointmentDetailsEntity(
                    0,
                    instanceId,
                    VisitPlaceholder.UnknownPlaceholder,
                    ""
                )
            )
            else VisitDetails.ClassVisit(
                ClassVisitDetailsEntity(
                    0L,
                    instanceId,
                    true,
                    false,
                    WaitlistStatus.Unwaitlisted,
                    0,
                    0.0f,
                    VisitPlaceholder.UnknownPlaceholder,
                    ContentFormat.Standard
                )
            ),
        accessState = AccessState.FeatureFlags
    )
}
