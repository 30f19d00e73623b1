/*
 * Provides the two navigation actions from the bottom navigation graph to class and appointment
 * details. Callers reach them only through the companion factories; each action pairs its action
 * id with a Bundle built from its fields.
 */
package com.weldaza.fma.feature.home.presentation

import android.os.Bundle
import androidx.navigation.NavDirections
import com.weldaza.fma.R

/**
 * The actions of R.navigation.bottom_navigation that open a class or an appointment.
 */
class HomeDirections private constructor() {
    /**
     * Private, so callers only see it as NavDirections returned by the factory.
     */
    private data class ActionToClassDetails(
        val classId: Long,
        val siteId: Int,
        val region: String?,
    ) : NavDirections {
        override val actionId: Int = R.id.action_to_class_details

        /**
         * A new Bundle is built on every read, so changes to one copy never reach later reads.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putLong("classId", classId)
                putInt("siteId", siteId)
                // A null region is stored as a null string instead of being left out.
                putString("region", region)
            }
    }

    /**
     * Unlike the class action, this also carries the session type id.
     */
    private data class ActionToAppointmentDetails(
        val appointmentId: Long,
        val siteId: Int,
        val sessionTypeId: Int,
        val region: String?,
    ) : NavDirections {
        override val actionId: Int = R.id.action_to_appointment_details

        override val arguments: Bundle
            get() = Bundle().apply {
                putLong("appointmentId", appointmentId)
                putInt("siteId", siteId)
                putInt("sessionTypeId", sessionTypeId)
                putString("region", region)
            }
    }

    companion object {
        fun actionToClassDetails(classId: Long, siteId: Int, region: String?): NavDirections =
            ActionToClassDetails(classId, siteId, region)

        fun actionToAppointmentDetails(
            appointmentId: Long,
            siteId: Int,
            sessionTypeId: Int,
            region: String?,
        ): NavDirections = ActionToAppointmentDetails(appointmentId, siteId, sessionTypeId, region)
    }
}
