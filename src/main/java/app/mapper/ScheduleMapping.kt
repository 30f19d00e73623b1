package app.mapper

import com.weldaza.fma.core.data.cache.entities.SubscriberTabEntity
import com.weldaza.fma.core.domain.DomainSubscriberTab

/**
 * The checks run in order, so an entity matching several takes the first. Anything else becomes a
 * ContentTab built from id. Null itemIds become empty.
 */
fun SubscriberTabEntity.toDomain(): DomainSubscriberTab = when {
    isReservation() -> DomainSubscriberTab.ReservationTab(title, url, icon, itemIds.orEmpty())
    isEnrollment() -> DomainSubscriberTab.EnrollmentTab(title, url, icon, itemIds.orEmpty())
    isAppointment() -> DomainSubscriberTab.AppointmentTab(title, url, icon, itemIds.orEmpty())
    else -> DomainSubscriberTab.ContentTab(title, url, icon, id.orEmpty())
}
