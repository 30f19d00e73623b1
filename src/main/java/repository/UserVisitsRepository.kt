package repository

import com.galrelor.domain.ProgramType
import com.weldaza.fma.core.data.remote.service.UserVisitsService
import com.weldaza.fma.core.data.remote.service.VisitResponse
import com.weldaza.fma.core.domain.AppointmentDetailsEntity
import com.weldaza.fma.core.domain.ClassDateTime
import com.weldaza.fma.core.domain.ClassVisitDetailsEntity
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.GuestData2
import com.weldaza.fma.core.domain.GuestEntity
import com.weldaza.fma.core.domain.Location2
import com.weldaza.fma.core.domain.StaffRole
import com.weldaza.fma.core.domain.VisitDetails
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.core.domain.VisitPlaceholder
import com.weldaza.fma.core.domain.VisitsWrapper
import com.weldaza.fma.core.domain.WaitlistStatus
import com.weldaza.fma.feature.profile.presentation.AccessState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import request.ClassVisitsRequest
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * The user's visits for a request, read from the visits service.
 */
class UserVisitsRepository(
    private val userVisitsService: UserVisitsService,
) {
    suspend operator fun invoke(request: ClassVisitsRequest): Flow<VisitsWrapper> {
        val response = userVisitsService.getVisits(request.userId, request.toMap())
        return flowOf(VisitsWrapper(response.visits.map { it.toVisitEntity() }))
    }
}

/** A visit without class ids is an appointment. */
private fun VisitResponse.toVisitEntity(): VisitEntity {
    val zone = timeZone?.let { ZoneId.of(it) } ?: ZoneId.systemDefault()
    return VisitEntity(
        programType = ProgramType.fromString(programType),
        name = name.orEmpty(),
        description = description.orEmpty(),
        siteVisitId = siteVisitId,
        dateTime = if (startDateTime != null && endDateTime != null) {
            ClassDateTime.Scheduled(
                LocalDateTime.parse(startDateTime).atZone(zone),
                LocalDateTime.parse(endDateTime).atZone(zone)
            )
        } else {
            ClassDateTime.Unscheduled
        },
        location = Location2(siteId, locationId),
        staffState = StaffRole.AnyStaff,
        maskStaff = false,
        details = if (classInstanceId != null) {
            VisitDetails.ClassVisit(
                ClassVisitDetailsEntity(
                    classId = classId ?: 0L,
                    classInstanceId = classInstanceId,
                    signedIn = false,
                    substituteStaff = false,
                    waitlisting = WaitlistStatus.Unwaitlisted,
                    totalReviews = 0,
                    averageReviewRating = 0f,
                    cancellabilityStatus = VisitPlaceholder.EmptyPlaceholder,
                    contentFormatEntity = ContentFormat.Standard
                )
            )
        } else {
            VisitDetails.AppointmentVisit(
                AppointmentDetailsEntity(appointmentTypeId ?: 0, siteVisitId, VisitPlaceholder.EmptyPlaceholder, "")
            )
        },
        ratingState = AccessState.NoGuest,
        guestData = guests?.let { guests -> GuestData2(false, guests.map { GuestEntity(it.name, it.reservedSpot) }) }
    )
}
