/*
 * Produces the ordered list of booking tabs for a subscriber as a flow, chosen from the gym
 * settings that getGymSettings emits. When settings.usesNetworkTabs is set, the tabs come from the
 * repository for the selected location and are filtered against the settings' item, hidden-id and
 * show flags. Otherwise a fixed set of default tabs is filtered only by the show flags. Each new
 * settings emission replaces the list, and every path ends by sorting on sortOrder.
 */
package com.weldaza.fma.feature.book.domain.interactor

import com.weldaza.fma.core.domain.DomainSubscriberTab
import com.weldaza.fma.core.domain.DomainSubscriberTab.AppointmentTab
import com.weldaza.fma.core.domain.DomainSubscriberTab.SessionTab as ClassTab
import com.weldaza.fma.core.domain.DomainSubscriberTab.EnrollmentTab
import com.weldaza.fma.core.domain.DomainSubscriberTab.ReservationTab
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.GymSettings
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocationSubscriberId
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import app.mapping.toNegated
import params.BookabilityState
import query.TabQuery
import app.api.contracts.FetchOptions
import app.api.contracts.SubscriberTabRepository

class GetSubscriberTabs(
    private val getSelectedLocationSubscriberId: GetSelectedLocationSubscriberId,
    private val subscriberTabRepository: SubscriberTabRepository,
    private val getGymSettings: GetGymSettings,
) : FlowUseCase<BookabilityState?, List<DomainSubscriberTab>> {

    @OptIn(ExperimentalCoroutinesApi::class)
    override operator fun invoke(param: BookabilityState?): Flow<List<DomainSubscriberTab>> {
        // A null BookabilityState throws IllegalArgumentException when invoke is called, before
        // any flow exists or settings are read.
        return param?.let { safeParam ->
            getGymSettings().flatMapConcat { settings ->
                if (settings.usesNetworkTabs) {
                    // flatMapConcat collects each settings value's inner flow to completion before
                    // the next settings value is taken.
                    getNetworkTabs(settings, safeParam)
                } else {
                    // A single list is emitted here, so this inner flow ends at once and the next
                    // settings emission can proceed.
                    flowOf(getEnabledTabs(settings))
                }
            }
        } ?: throw IllegalArgumentException()
    }

    /**
     * Creates one default tab of each of the four kinds and keeps those whose show flag is on; the
     * else branch is never reached for these four.
     */
    private fun getEnabledTabs(settings: GymSettings): List<DomainSubscriberTab> {
        return listOf(
            ReservationTab.create(),
            AppointmentTab.create(),
            EnrollmentTab.create(),
            ClassTab.create(),
        ).filter { tab ->
            when (tab) {
                is ReservationTab -> settings.showReservations
                is AppointmentTab -> settings.showAppointments
                is EnrollmentTab -> settings.showEnrollments
                is ClassTab -> settings.showClasses
                else -> false
            }
        }
            .sortedBy { it.sortOrder }
    }

    private fun getNetworkTabs(
        settings: GymSettings,
        param: BookabilityState,
    ): Flow<List<DomainSubscriberTab>> {
        // The flow builder defers reading the selected location and querying the repository until
        // the flow is collected.
        return flow {
            val siteId = getSelectedLocationSubscriberId()
            val query = TabQuery(siteId.id, true, param.isBookable)
            // A forced refresh passes FetchOptions.RefreshMode; otherwise null is passed.
            val refreshMode = if (param.forceRefresh) FetchOptions.RefreshMode else null
            val tabsFlow = subscriberTabRepository.getSubscriberTabs(query, refreshMode)

            // Each repository emission yields a new list: reservations, then appointments, then
            // class and enrollment tabs, which is then filtered by hidden ids and show flags and
            // sorted by sortOrder; sortedBy is stable, so tabs with equal sortOrder keep this
            // order.
            emitAll(
                tabsFlow.map { tabs ->
                    val filteredAppointments =
                        if (settings.appointmentsNeedItems) {
                            // Only appointment tabs from the repository with at least one program
                            // id are kept.
                            tabs.filterIsInstance<AppointmentTab>()
                                .filter { it.programIds.isNotEmpty() }
                        } else {
                            // Without the item requirement, the repository's appointment tabs are
                            // ignored and one default appointment tab is used.
                            listOf(AppointmentTab.create())
                        }
                    val filteredReservations =
                        if (settings.reservationsNeedItems) {
                            // The same program-id rule applies to reservation tabs.
                            tabs.filter { it is ReservationTab && it.programIds.isNotEmpty() }
                        } else {
                            listOf(ReservationTab.create())
                        }
                    val filteredClasses =
                        if (settings.enrollmentsNeedItems) {
                            val filteredEnrollments =
                                tabs.filter { it is EnrollmentTab && it.programIds.isNotEmpty() }
                            // Each kept enrollment tab also contributes the tab that toNegated
                            // produces for it, so one repository enrollment with program ids
                            // yields two entries.
                            val negatedEnrollments = filteredEnrollments.mapNotNull {
                                (it as? EnrollmentTab)?.toNegated()
                            }
                            filteredEnrollments + negatedEnrollments
                        } else {
                            // Without the enrollment item requirement, a default class tab and a
                            // default enrollment tab are used and the repository's enrollment tabs
                            // are ignored.
                            listOf(ClassTab.create(), EnrollmentTab.create())
                        }

                    (filteredReservations + filteredAppointments + filteredClasses)
                        .filter { tab ->
                            // Class tabs are listed as hidden by their negated id
                            (if (tab is ClassTab) -tab.tabId else tab.tabId) !in settings.hiddenIds
                        }
                        .filter { tab ->
                            when (tab) {
                                is AppointmentTab -> settings.showAppointments
                                is ReservationTab -> settings.showReservations
                                is EnrollmentTab -> settings.showEnrollments
                                is ClassTab -> settings.showClasses
                                else -> false
                            }
                        }
                        .sortedBy { it.sortOrder }
                },
            )
        }
    }
}
