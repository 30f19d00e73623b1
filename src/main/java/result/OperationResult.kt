package result

/** How a save or load went: done, or failed with its cause. */
sealed class OperationResult {
    object Success : OperationResult()
    data class Failure(val cause: Throwable) : OperationResult()
}
