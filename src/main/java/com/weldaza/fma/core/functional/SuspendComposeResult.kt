package com.weldaza.fma.core.functional

/**
 * Runs one suspending call and gives its outcome as a [FunctionalResult] instead of throwing.
 */
object SuspendComposeResult {
    suspend fun <T> of(block: suspend () -> T): FunctionalResult<T> = try {
        FunctionalResult.Success(block())
    } catch (e: Exception) {
        FunctionalResult.Failure(e)
    }
}
