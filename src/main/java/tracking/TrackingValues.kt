package tracking

import logging.Logger
import trackingtypes.TrackedEventName
import trackingtypes.TrackedId
import trackingtypes.TrackedStatus

/** The values the booking flow's actions are recorded with: app, action, page and value. */
object TrackingValues {
    object Apps {
        const val main = "main"
    }

    object Actions {
        const val book = "book"
        const val waitlist = "waitlist"
    }

    /** A page an action is recorded on, by its key. */
    class Page(val key: String)

    object Pages {
        val classDetails = Page("classDetails")
        val cartClassDetails = Page("cartClassDetails")
    }

    object Values {
        const val classBooking = "classBooking"
    }
}

/** Records a step of an action (attempt, success, failure) with its parameters in the app log. */
fun defaultLogAction(
    app: String,
    action: String,
    classId: TrackedId,
    page: String,
    value: String,
    status: TrackedStatus,
    param: Map<EventProperty, Any?>,
) {
    Logger.tag("Analytics").info("$app/$page $action $value ${classId.value.orEmpty()} $status $param")
}

/** Records leaving a page during an action. */
fun logExitAction(page: TrackingValues.Page, action: String, classId: TrackedId, params: Map<EventProperty, Any?>) {
    Logger.tag("Analytics").info("exit ${page.key} $action ${classId.value.orEmpty()} $params")
}

/** Records an experiment's event. */
fun logFirebaseAnalyticEvent(event: TrackedEventName, action: String, classId: TrackedId, page: String) {
    Logger.tag("Analytics").info("${event.value} $page $action ${classId.value.orEmpty()}")
}
