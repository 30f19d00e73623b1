package breadcrumbs

/** The outcome of a breadcrumb's step: the recorded [tracking.ActionStatus] texts, and "Selecting" while a choice is applied. */
object ActionStatus {
    val selecting: String get() = "Selecting"
    val success: String get() = tracking.ActionStatus.success()
    val failure: String get() = tracking.ActionStatus.failure()
}
