/*
 * Maps a remote subscriber tab either to a cache entity tagged with its site id or to one of the
 * domain tab types.
 */
package data.mapping

import com.weldaza.fma.core.data.cache.entities.SubscriberTabEntity
import com.weldaza.fma.core.data.remote.model.SubscriberTab
import com.weldaza.fma.core.domain.DomainSubscriberTab

fun SubscriberTab.toTabEntity(siteId: Long) =
    SubscriberTabEntity(
        tabId = tabId,
        name = name,
        sortOrder = sortOrder,
        isReservation = isReservation,
        isEnrollment = isEnrollment,
        isAppointment = isAppointment,
        groupIds = groupIds,
        tabData = tabData,
        siteId = siteId,
    )

/**
 * The first true flag wins, in the order reservation, enrollment, appointment, so a tab flagged
 * both reservation and enrollment becomes a ReservationTab; null groupIds become an empty list,
 * and with no flag set the tab becomes a ContentTab whose null tabData becomes "".
 */
fun SubscriberTab.toTabModel() =
    when {
        this.isReservation ->
            DomainSubscriberTab.ReservationTab(tabId, name, sortOrder, groupIds ?: listOf())
        
        this.isEnrollment ->
            DomainSubscriberTab.EnrollmentTab(tabId, name, sortOrder, groupIds ?: listOf())
        
        this.isAppointment ->
            DomainSubscriberTab.AppointmentTab(tabId, name, sortOrder, groupIds ?: listOf())
        
        else ->
            DomainSubscriberTab.ContentTab(tabId, name, sortOrder, tabData ?: "")
    }
