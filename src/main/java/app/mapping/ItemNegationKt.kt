package app.mapping

import com.weldaza.fma.core.domain.DomainSubscriberTab

/**
 * Only the sign of position flips, so 3 becomes -3. Other fields copy over.
 */
fun DomainSubscriberTab.EnrollmentTab.negated(): DomainSubscriberTab.NegatedEnrollmentTab =
    DomainSubscriberTab.NegatedEnrollmentTab(
        position = -position,
        title = title,
        route = route,
        enabled = enabled
    )
