/*
 * A closed set of variants, so a `when` over HomeEntity can be exhaustive without an else branch.
 * The three objects are data-free singletons, while the data classes carry either a visit with its
 * schedule instance or a list of modules.
 */
package com.weldaza.fma.core.domain

sealed class HomeEntity {

    object NoClassEntity : HomeEntity()
    object NoAppointmentEntity : HomeEntity()
    object LoadingEntity : HomeEntity()

    /**
     * Appointment visits report enrollment as ResultState, while class visits use BookingState.
     */
    data class NextAppointmentVisitEntity(
        val visitId: Long,
        val enrollmentStatus: ResultState,
        val cancellabilityStatus: LoadState,
        val scheduleInstance: HomeAppointmentEntity
    ) : HomeEntity()

    data class NextClassVisitEntity(
        val visitId: Long,
        val enrollmentStatus: BookingState,
        val cancellabilityStatus: LoadState,
        val scheduleInstance: HomeClassEntity
    ) : HomeEntity()

    /**
     * A null review is allowed.
     */
    data class LastAppointmentVisitEntity(
        val visitId: Long,
        val review: VisitReviewEntity?,
        val scheduleInstance: HomeAppointmentEntity
    ) : HomeEntity()

    data class LastClassVisitEntity(
        val visitId: Long,
        val review: VisitReviewEntity?,
        val scheduleInstance: HomeClassEntity
    ) : HomeEntity()

    data class WhatsHotEntity(val promoGroups: List<HomeWhatsHotEntity>) : HomeEntity()

    data class WelcomeMessageEntity(val title: String, val body: String) : HomeEntity()

    data class UpcomingClassesEntity(val hasMoreClasses: Boolean, val classes: List<HomeClassEntity>) : HomeEntity()

    data class NewVideosEntity(val videos: List<VideoModuleEntity>) : HomeEntity()
}
