/*
 * Derives a tab's id from its hashCode, so equal tabs share an id.
 */
package app.mapping

import com.weldaza.fma.core.domain.DomainSubscriberTab

fun DomainSubscriberTab.stableId(): Long = hashCode().toLong()
