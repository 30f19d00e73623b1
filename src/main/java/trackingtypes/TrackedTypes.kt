package trackingtypes

import tracking.ActionStatus

/** A tracked step's status, as ActionStatus records it. */
typealias TrackedStatus = String

object TrackedStatuses {
    val attempt: TrackedStatus = "Attempt"
    val success: TrackedStatus = ActionStatus.success()
    val failure: TrackedStatus = ActionStatus.failure()
}

/** The id a tracked action is recorded under. */
data class TrackedId(val value: String?)

/** The name of an event sent to the experiments' analytics. */
data class TrackedEventName(val value: String)
