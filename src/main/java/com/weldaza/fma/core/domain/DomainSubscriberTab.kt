package com.weldaza.fma.core.domain

/**
 * A booking tab of a site. The booking kinds list the program ids they show; a content tab
 * carries the text or link the site gave it. create() gives a booking tab of its kind for sites
 * that do not send their own (no programs, a fixed name and order).
 */
sealed class DomainSubscriberTab {
    abstract val tabId: Int
    abstract val name: String?
    abstract val sortOrder: Int

    data class ReservationTab(override val tabId: Int, override val name: String?, override val sortOrder: Int, val programIds: List<Int>) : DomainSubscriberTab() {
        companion object {
            fun create() = ReservationTab(0, "Classes", 0, emptyList())
        }
    }
    data class EnrollmentTab(override val tabId: Int, override val name: String?, override val sortOrder: Int, val programIds: List<Int>) : DomainSubscriberTab() {
        companion object {
            fun create() = EnrollmentTab(0, "Enrollments", 2, emptyList())
        }
    }
    data class AppointmentTab(override val tabId: Int, override val name: String?, override val sortOrder: Int, val programIds: List<Int>) : DomainSubscriberTab() {
        companion object {
            fun create() = AppointmentTab(0, "Appointments", 1, emptyList())
        }
    }
    data class SessionTab(override val tabId: Int, override val name: String?, override val sortOrder: Int, val programIds: List<Int>) : DomainSubscriberTab() {
        companion object {
            fun create() = SessionTab(0, "Sessions", 3, emptyList())
        }
    }
    data class ContentTab(override val tabId: Int, override val name: String?, override val sortOrder: Int, val tabData: String) : DomainSubscriberTab()
}
