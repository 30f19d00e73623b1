/*
 * Builds the profile's schedule list by zipping previous visits with reviews, giving each previous
 * visit a rating state, then zipping the result with upcoming visits. When a subscriber client id
 * is selected, class visits from both lists are keyed by class instance id and sent with their
 * coordinates to the reservation service, and confirmed spot reservations are written onto the
 * class details in place. The output lists upcoming entries first, or one empty marker, followed
 * by previous ones. Because zip pairs emissions in order, the flow completes as soon as any of its
 * three sources completes.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.VisitDetails
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.profile.domain.VisitEntityDirection
import com.weldaza.fma.feature.profile.presentation.AccessState
import com.weldaza.fma.feature.profile.presentation.VisitDirectionState
import com.galrelor.domain.ProgramType
import com.galrelor.pickaspot.domain.ClassInstanceId
import com.galrelor.pickaspot.domain.ClassLocation
import com.galrelor.pickaspot.domain.LocationLatitude
import com.galrelor.pickaspot.domain.LocationLongitude
import com.galrelor.pickaspot.domain.SpotReservation
import com.galrelor.pickaspot.domain.usecase.GetReservation
import mapping.SubscriberClientIdMapper
import geo.LatLngPairs
import query.VisitQuery
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.zip

class GetProfileScheduleVisits(
    private val getGymSettings: GetGymSettings,
    private val getUpcomingVisits: GetUpcomingVisits,
    private val getPreviousVisits: GetPreviousVisits,
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId,
    // Pick-a-spot dependencies
    private val getReservation: GetReservation,
    private val getReviews: GetReviews
) : FlowUseCase<Unit, List<VisitDirectionState>> {

    /**
     * The input is ignored; the two fixed queries in the companion object decide what is fetched.
     */
    override fun invoke(input: Unit): Flow<List<VisitDirectionState>> {
        return getPreviousVisits(PREVIOUS_QUERY)
            .zip(getReviews()) { visitsWrapper, classRatings ->
                val visits = visitsWrapper.list
                // Rating states are set on the visit objects themselves, so the same list,
                // returned below, carries them into the next zip and the output.
                visits.forEach { visit ->
                    val serverVisitId = when (val details = visit.details) {
                        is VisitDetails.AppointmentVisit -> details.appointmentDetails.visitDataId
                        else -> visit.siteVisitId
                    }

                    // Gym settings are read once per visit inside the transform. A server id of 0
                    // gets NoGuest, the same state as when ratings are disabled.
                    if (getGymSettings().first().isRatingEnabled && serverVisitId != 0L) {
                        // Uses the first rating of this visit.
                        val classAccess = classRatings.find { serverVisitId == it.visitId }
                        // Loaded when a review matches; Empty when ratings are on but no review
                        // matches this visit.
                        visit.ratingState = when {
                            classAccess != null -> AccessState.Loaded(classAccess)
                            else -> AccessState.Empty
                        }
                    } else {
                        visit.ratingState = AccessState.NoGuest
                    }
                }
                visits
            }
            .zip(getUpcomingVisits(UPCOMING_QUERY)) { previousVisits, upcomingVisits ->
                val subscriberClientId = getSelectedSubscriberClientId()

                // When no subscriber is selected, the reservation step is skipped entirely and the
                // list is built from the visits as they are.
                subscriberClientId?.let { selectedGuest ->
                    val classVisits = (upcomingVisits + previousVisits).filter { it.programType == ProgramType.CLASS }

                    // Key class details and their location by class instance id
                    val groupedClassVisits = classVisits.mapNotNull { visit ->
                        val classDetails = (visit.details as? VisitDetails.ClassVisit)?.classDetails
                        if (classDetails != null) {
                            // Keeps each class visit as a pair of its class details and its
                            // location; visits whose details are not ClassVisit are dropped.
                            LatLngPairs.pair(classDetails, visit.location)
                        } else {
                            null
                        }
                    }.map { LatLngPairs.pair(ClassInstanceId(it.first.classInstanceId.toString()), it) }.toMap()

                    // The reservation service is called only when at least one class visit exists.
                    if (groupedClassVisits.isNotEmpty()) {
                        val reservations = try {
                            // Each class instance id keeps its key, so the returned reservations
                            // can be matched back to the same visits.
                            val locations = groupedClassVisits.mapValues {
                                ClassLocation(
                                    latitude = LocationLatitude(it.value.second.latitude.toString()),
                                    longitude = LocationLongitude(it.value.second.longitude.toString())
                                )
                            }

                            getReservation.reserve(
                                subscriberId = SubscriberClientIdMapper.toRemoteId(selectedGuest),
                                locations = locations
                            )
                        } catch (e: Exception) {
                            // Cancellation is rethrown so that the coroutine still stops instead
                            // of treating it as a failed lookup.
                            if (e is CancellationException) throw e
                            // On any error the visits are shown without spot reservations
                            emptyMap()
                        }

                        // Only CONFIRMED reservations are attached, and keys missing from the map
                        // are skipped. If two visits share an instance id, toMap keeps the last
                        // pair, so only that visit's details receive the reservation.
                        reservations.filterValues { it.status == SpotReservation.Status.CONFIRMED }.forEach {
                            groupedClassVisits[it.key]?.first?.spotReservation = it.value
                        }
                    }
                }

                val result = mutableListOf<VisitDirectionState>()

                // Add upcoming visits or empty state
                if (upcomingVisits.isEmpty()) {
                    // Only the upcoming side gets an empty marker. For example, 0 upcoming and 3
                    // previous visits give 4 entries: Empty(UPCOMING) followed by three PREVIOUS
                    // entries.
                    result.add(VisitDirectionState.Empty(VisitEntityDirection.UPCOMING))
                } else {
                    result.addAll(upcomingVisits.map {
                        VisitDirectionState.Available(
                            entity = it,
                            availableDirection = VisitEntityDirection.UPCOMING
                        )
                    })
                }

                // Add previous visits
                result.addAll(previousVisits.map {
                    // An empty previous list adds nothing here, so the result may end right after
                    // the upcoming part.
                    VisitDirectionState.Available(
                        entity = it,
                        availableDirection = VisitEntityDirection.PREVIOUS
                    )
                })

                result
            }
    }

    companion object {
        /**
         * Fetches the first page of at most 7 visits. The appointments flag is read once, when the
         * companion object is initialized.
         */
        private val UPCOMING_QUERY = VisitQuery(
            visitLimit = 7,
            page = 1,
            isUpcoming = true,
            programEnrolled = true,
            coursesEnrolled = true,
            byPass = true,
            appointmentsEnabled = DevelopmentFlags.BOBOAG_V1.isEnabled(),
            filter = VisitEntityDirection.UPCOMING
        )

        /**
         * Matches the upcoming query except for isUpcoming and the filter direction.
         */
        private val PREVIOUS_QUERY = VisitQuery(
            visitLimit = 7,
            page = 1,
            isUpcoming = false,
            programEnrolled = true,
            coursesEnrolled = true,
            byPass = true,
            appointmentsEnabled = DevelopmentFlags.BOBOAG_V1.isEnabled(),
            filter = VisitEntityDirection.PREVIOUS
        )
    }
}
