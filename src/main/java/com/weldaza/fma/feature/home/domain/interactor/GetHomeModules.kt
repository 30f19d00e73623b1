/*
 * Builds the home screen's list of modules once per collection of the returned flow, reading the
 * current gym first and using its location for the welcome message and its site for videos. The
 * visit modules come from the upcoming and previous visit use cases and are read only when the
 * member is signed in. Visits are turned into home entities by the private mappers below, which
 * pick the class or appointment form by the visit's details. One list is emitted, so a collector
 * sees either the whole list or, on a thrown error, nothing.
 */
package com.weldaza.fma.feature.home.domain.interactor

import app.mapping.toVideoModule
import com.weldaza.fma.core.data.remote.service.HomeService
import com.weldaza.fma.core.domain.BookingState
import com.weldaza.fma.core.domain.ClassDateTime
import com.weldaza.fma.core.domain.HomeAppointmentEntity
import com.weldaza.fma.core.domain.HomeClassEntity
import com.weldaza.fma.core.domain.HomeEntity
import com.weldaza.fma.core.domain.HomeLocationEntity
import com.weldaza.fma.core.domain.LoadState
import com.weldaza.fma.core.domain.ResultState
import com.weldaza.fma.core.domain.VisitDetails
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.core.domain.VisitPlaceholder
import com.weldaza.fma.core.domain.VisitTime
import com.weldaza.fma.core.domain.WaitlistStatus
import com.weldaza.fma.core.domain.WaitlistStatus2
import com.weldaza.fma.feature.location.domain.interactor.GetCurrentGymInfo
import com.weldaza.fma.feature.profile.domain.VisitEntityDirection
import com.weldaza.fma.feature.profile.domain.interactor.GetPreviousVisits
import com.weldaza.fma.feature.profile.domain.interactor.GetUpcomingVisits
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import query.VisitQuery
import requests.ModulesRequest

/**
 * The home screen's modules for the selected gym, in screen order: the welcome message, the
 * member's next visit, the upcoming classes after it (or a no-class module when nothing is
 * booked), the last past visit and the site's new videos. Visits are read only for a signed-in
 * member.
 */
class GetHomeModules(
    private val getCurrentGymInfo: GetCurrentGymInfo,
    private val getUserLoginStatus: GetUserLoginStatus,
    private val getUpcomingVisits: GetUpcomingVisits,
    private val getPreviousVisits: GetPreviousVisits,
    private val homeService: HomeService,
) {
    /**
     * The flow is cold: every collection repeats the gym lookup and every network read.
     */
    operator fun invoke(request: ModulesRequest): Flow<List<HomeEntity>> = flow {
        val gym = getCurrentGymInfo.fetchCurrentGymInfo()
        val modules = mutableListOf<HomeEntity>()
        val welcome = homeService.getWelcomeMessage(gym.locationId.toLong())
        // Either part being non-blank is enough; a blank title with a body still shows the
        // message.
        if (welcome.title.isNotBlank() || welcome.body.isNotBlank()) {
            modules += HomeEntity.WelcomeMessageEntity(welcome.title, welcome.body)
        }
        if (getUserLoginStatus.isLoggedIn()) {
            // Past entries are dropped, so the first remaining visit is the next one.
            val upcoming = getUpcomingVisits(query(VisitEntityDirection.UPCOMING)).first().filter { !it.isPast }
            val next = upcoming.firstOrNull()
            if (next != null) modules += next.toNextVisit()
            // Appointments after the next visit are left out; only class visits count toward the
            // upcoming list.
            val classes = upcoming.drop(1).filter { it.details is VisitDetails.ClassVisit }
            // With no next visit the no-class module is shown; with a next visit but no further
            // classes, nothing is added here.
            if (next == null) {
                modules += HomeEntity.NoClassEntity
            } else if (classes.isNotEmpty()) {
                // The flag says more than UPCOMING_LIMIT exist; with 7 classes after the next
                // visit it is true and only the first 5 are mapped.
                modules += HomeEntity.UpcomingClassesEntity(
                    classes.size > UPCOMING_LIMIT, classes.take(UPCOMING_LIMIT).map { it.toHomeClass() }
                )
            }
            // The latest start time wins; unscheduled visits score 0, so any scheduled past visit
            // beats them, and among ties maxByOrNull keeps the first one found.
            val last = getPreviousVisits(query(VisitEntityDirection.PREVIOUS)).first().list
                .filter { it.isPast }
                .maxByOrNull { (it.dateTime as? ClassDateTime.Scheduled)?.startDateTime?.toEpochSecond() ?: 0L }
            if (last != null) modules += last.toLastVisit()
        }
        val videos = homeService.getVideos(gym.siteId).map { it.toVideoModule() }
        if (videos.isNotEmpty()) modules += HomeEntity.NewVideosEntity(videos)
        emit(modules)
    }

    /**
     * Both directions use the same span, with DAYS and 0 swapped in the first two arguments; only
     * the previous query sets its seventh argument to true.
     */
    private fun query(direction: VisitEntityDirection) = if (direction == VisitEntityDirection.UPCOMING) {
        VisitQuery(DAYS, 0, false, false, false, false, false, direction)
    } else {
        VisitQuery(0, DAYS, false, false, false, false, true, direction)
    }

    /**
     * A waitlisted class keeps its waitlist id and position; any other waitlisting state is shown
     * as booked. Appointments start with an idle result state.
     */
    private fun VisitEntity.toNextVisit(): HomeEntity = when (val visitDetails = details) {
        is VisitDetails.ClassVisit -> HomeEntity.NextClassVisitEntity(
            siteVisitId,
            when (val waitlisting = visitDetails.classDetails.waitlisting) {
                is WaitlistStatus.Waitlisted -> BookingState.Waitlisted(waitlisting.entity.id, waitlisting.entity.position)
                else -> BookingState.Booked
            },
            visitDetails.classDetails.cancellabilityStatus.toLoadState(),
            toHomeClass(),
        )
        is VisitDetails.AppointmentVisit -> HomeEntity.NextAppointmentVisitEntity(
            siteVisitId,
            ResultState.Idle,
            visitDetails.appointmentDetails.cancellabilityStatus.toLoadState(),
            toHomeAppointment(),
        )
    }

    /**
     * The second argument is always null for both forms.
     */
    private fun VisitEntity.toLastVisit(): HomeEntity = when (val visitDetails = details) {
        is VisitDetails.ClassVisit -> HomeEntity.LastClassVisitEntity(siteVisitId, null, toHomeClass())
        is VisitDetails.AppointmentVisit -> HomeEntity.LastAppointmentVisitEntity(siteVisitId, null, toHomeAppointment())
    }

    /** Early cancellable (Empty), late cancellable (Hidden), no longer cancellable (Unknown). */
    private fun VisitPlaceholder.toLoadState(): LoadState = when (this) {
        VisitPlaceholder.EmptyPlaceholder -> LoadState.Idle
        VisitPlaceholder.HiddenPlaceholder -> LoadState.Ready
        VisitPlaceholder.UnknownPlaceholder -> LoadState.Busy
    }

    /**
     * Casts without checking, so it may only be called for class visits: the class branches above
     * and the upcoming list filtered to ClassVisit keep that.
     */
    private fun VisitEntity.toHomeClass(): HomeClassEntity {
        val classDetails = (details as VisitDetails.ClassVisit).classDetails
        return HomeClassEntity(
            classInstanceId = classDetails.classInstanceId,
            contentFormat = classDetails.contentFormatEntity,
            programType = programType,
            bookabilityStatus = when (val waitlisting = classDetails.waitlisting) {
                is WaitlistStatus.Waitlisted -> WaitlistStatus2.Waitlisted(waitlisting.entity.id, waitlisting.entity.position)
                else -> WaitlistStatus2.Booked
            },
            name = name,
            date = visitTime(),
            durationInMinutes = durationMinutes(),
            location = homeLocation(),
            staff = staffState,
            spotReservation = null,
            guestData = guestData,
        )
    }

    /**
     * Casts the same way, so only the appointment branches call it.
     */
    private fun VisitEntity.toHomeAppointment() = HomeAppointmentEntity(
        appointmentInstanceId = (details as VisitDetails.AppointmentVisit).appointmentDetails.visitDataId,
        name = name,
        date = visitTime(),
        durationInMinutes = durationMinutes(),
        location = homeLocation(),
        staff = staffState,
    )

    /**
     * An unscheduled visit has no time, so it shows today's date in the location's time zone.
     */
    private fun VisitEntity.visitTime(): VisitTime = when (val time = dateTime) {
        is ClassDateTime.Scheduled -> VisitTime.ClassTimeRange(time.startDateTime, time.endDateTime)
        is ClassDateTime.Unscheduled -> VisitTime.Date(java.time.LocalDate.now(location.timeZone))
    }

    /**
     * A class from 9:00 to 10:15 gives 75 minutes; unscheduled visits report 0.
     */
    private fun VisitEntity.durationMinutes(): Int = when (val time = dateTime) {
        is ClassDateTime.Scheduled -> java.time.Duration.between(time.startDateTime, time.endDateTime).toMinutes().toInt()
        is ClassDateTime.Unscheduled -> 0
    }

    private fun VisitEntity.homeLocation() = HomeLocationEntity(
        siteId = location.siteId.toLong(),
        locationId = location.locationId.toLong(),
        siteName = location.name,
        locationName = location.name,
        timeZoneId = location.timeZone,
        latitude = location.latitude,
        longitude = location.longitude,
    )

    private companion object {
        const val DAYS = 3650
        const val UPCOMING_LIMIT = 5
    }
}
