package tracking

/** How a step of a checkout ended, as analytics records it. */
enum class CheckoutEventType(val value: String) {
    STARTED("Started"),
    SUCCESS("Success"),
    FAILURE("Failure"),
    CANCELLED("Cancelled")
}
