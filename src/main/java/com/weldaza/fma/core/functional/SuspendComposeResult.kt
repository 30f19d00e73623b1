package com.weldaza.fma.core.functional

import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs a suspending call and wraps its value, or what it threw, as a [FunctionalResult].
 */
object SuspendComposeResult {
    suspend fun <T> fromSuspend(block: suspend () -> T): FunctionalResult<T> = try {
        FunctionalResult.Success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        FunctionalResult.Failure(e)
    }

    suspend fun <T> of(block: suspend () -> T): FunctionalResult<T> = fromSuspend(block)
}
