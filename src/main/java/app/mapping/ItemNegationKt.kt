package app.mapping

import com.weldaza.fma.core.domain.DomainSubscriberTab

/**
 * The class tab an enrollment tab also yields: only the sign of the tab id flips, so 3 becomes
 * -3. Other fields copy over.
 */
fun DomainSubscriberTab.EnrollmentTab.toNegated(): DomainSubscriberTab.SessionTab =
    DomainSubscriberTab.SessionTab(
        tabId = -tabId,
        name = name,
        sortOrder = sortOrder,
        programIds = programIds
    )
