/*
 * Reports whether a class visit is waitlisted, using the visit's class details; any other kind of
 * visit throws IllegalStateException.
 */
package app.domain.ext

import com.weldaza.fma.core.domain.VisitDetails
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.core.domain.WaitlistStatus

fun VisitEntity.hasCardPayment(): Boolean {
    val classVis = details as? VisitDetails.ClassVisit ?: throw IllegalStateException()
    return classVis.classDetails.waitlisting is WaitlistStatus.Waitlisted
}
