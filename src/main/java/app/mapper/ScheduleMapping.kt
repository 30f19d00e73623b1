package app.mapper

import com.weldaza.fma.core.data.cache.entities.SubscriberTabEntity
import com.weldaza.fma.core.domain.DomainSubscriberTab

/**
 * The checks run in order, so an entity matching several takes the first. Anything else becomes a
 * ContentTab built from its tab data. Null group ids become empty.
 */
fun SubscriberTabEntity.toDomain(): DomainSubscriberTab = when {
    isReservation -> DomainSubscriberTab.ReservationTab(tabId, name, sortOrder, groupIds.orEmpty())
    isEnrollment -> DomainSubscriberTab.EnrollmentTab(tabId, name, sortOrder, groupIds.orEmpty())
    isAppointment -> DomainSubscriberTab.AppointmentTab(tabId, name, sortOrder, groupIds.orEmpty())
    else -> DomainSubscriberTab.ContentTab(tabId, name, sortOrder, tabData.orEmpty())
}
