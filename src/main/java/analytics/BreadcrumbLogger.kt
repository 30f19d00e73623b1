/*
 * Logs appointment booking breadcrumbs through ScreenAnalytics.logEvent, under screen type
 * "Appointment" and location "Appointment Summary", with the booking's details as parameters.
 */
package analytics

import app.analytics.ScreenAnalytics
import com.galrelor.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import tracking.EventProperty

/** Breadcrumbs of the booking screens, with what they know of the booking. */
object BreadcrumbLogger {
    /**
     * The breadcrumb type's name fills the element slot. A null action or status becomes an empty
     * string, while null details stay in the map and print as null.
     */
    fun logAppointmentBreadcrumb(
        name: String,
        type: BreadcrumbType,
        action: String?,
        status: String?,
        errorMessage: String?,
        serviceGroupName: String?,
        dayOfWeek: String?,
        isRebooking: Boolean,
        hasStartTime: Boolean,
        daysUntilAppointment: Int?,
        addOnCount: Int
    ) = ScreenAnalytics.logEvent(name, type.name, "Appointment", "Appointment Summary", action.orEmpty(), status.orEmpty(),
        mapOf("error" to errorMessage, "serviceGroup" to serviceGroupName, "dayOfWeek" to dayOfWeek,
            "isRebooking" to isRebooking, "hasStartTime" to hasStartTime, "daysUntilAppointment" to daysUntilAppointment,
            "addOnCount" to addOnCount).mapKeys { EventProperty.Key(it.key) })
}
