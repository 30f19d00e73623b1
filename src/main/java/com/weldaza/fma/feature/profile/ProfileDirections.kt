/*
 * Builds the NavDirections for three actions of the bottom navigation graph. Each one is a private
 * Action that pairs an action id with a Bundle of arguments, and only the companion's factories
 * create them.
 */
package com.weldaza.fma.feature.profile

import android.os.Bundle
import androidx.navigation.NavDirections
import com.weldaza.fma.R
import com.weldaza.fma.feature.performancemetrics.presentation.state.PerformanceMetricsScreenArgs

/**
 * The actions of R.navigation.bottom_navigation the profile's schedule takes: a visit's class or
 * appointment, and a visit's performance metrics.
 */
class ProfileDirections private constructor() {
    /**
     * It is private, so callers see only the NavDirections interface.
     */
    private data class Action(override val actionId: Int, override val arguments: Bundle) : NavDirections

    companion object {
        fun classDetails(classItemId: Long, locationId: Int, source: String, isEnrollmentContext: Boolean): NavDirections =
            Action(R.id.action_to_class_details, Bundle().apply {
                putLong("classId", classItemId)
                putInt("locationId", locationId)
                // The source is stored under the key region, and the receiving screen must read it
                // under that name.
                putString("region", source)
                putBoolean("isEnrollmentContext", isEnrollmentContext)
            })

        fun appointmentDetails(id: Long, locationId: Int, locationName: String, source: String): NavDirections =
            Action(R.id.action_to_appointment_details, Bundle().apply {
                putLong("appointmentId", id)
                putInt("locationId", locationId)
                putString("locationName", locationName)
                putString("region", source)
            })

        fun performanceMetrics(args: PerformanceMetricsScreenArgs): NavDirections =
            Action(R.id.action_to_performance_metrics, Bundle().apply { putParcelable("args", args) })
    }
}
