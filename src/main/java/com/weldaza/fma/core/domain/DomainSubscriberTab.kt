package com.weldaza.fma.core.domain

/**
 * A booking tab of a site. The booking kinds list the program ids they show; a content tab
 * carries the text or link the site gave it.
 */
sealed class DomainSubscriberTab {
    abstract val tabId: Int
    abstract val name: String?
    abstract val sortOrder: Int

    data class ReservationTab(override val tabId: Int, override val name: String?, override val sortOrder: Int, val programIds: List<Int>) : DomainSubscriberTab()
    data class EnrollmentTab(override val tabId: Int, override val name: String?, override val sortOrder: Int, val programIds: List<Int>) : DomainSubscriberTab()
    data class AppointmentTab(override val tabId: Int, override val name: String?, override val sortOrder: Int, val programIds: List<Int>) : DomainSubscriberTab()
    data class SessionTab(override val tabId: Int, override val name: String?, override val sortOrder: Int, val programIds: List<Int>) : DomainSubscriberTab()
    data class ContentTab(override val tabId: Int, override val name: String?, override val sortOrder: Int, val tabData: String) : DomainSubscriberTab()
}
