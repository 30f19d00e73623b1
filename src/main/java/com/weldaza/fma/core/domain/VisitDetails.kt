/*
 * A sealed, parcelable choice between an appointment visit and a class visit, each wrapping its
 * own details entity, so callers can match on it exhaustively.
 */
package com.weldaza.fma.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class VisitDetails : Parcelable {

    @Parcelize
    data class AppointmentVisit(
        val appointmentDetails: AppointmentDetailsEntity
    ) : VisitDetails()

    @Parcelize
    data class ClassVisit(
        val classDetails: ClassVisitDetailsEntity
    ) : VisitDetails()
}
