/*
 * Turns the Sales API's callback check of a payment intent into a cold Flow. Each collection runs
 * its own round of checks, emitting Idle first, Polling before each check, and Success or TimedOut
 * last.
 */
package com.weldaza.fma.views.stripe

import androidx.lifecycle.ViewModel
import app.sales.api.SalesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Polls the Sales API for whether a payment intent went through: after the config's initial
 * delay, up to maxAttempts checks pollingInterval apart; ends at Success or TimedOut.
 */
class PaymentPollingViewModel : ViewModel() {

    sealed interface PollingResult {
        object Idle : PollingResult
        data class Polling(val attempt: Int) : PollingResult
        object Success : PollingResult
        object TimedOut : PollingResult
        data class Error(val message: String) : PollingResult
    }

    fun poll(siteId: Int, paymentIntentId: String, config: PollingConfig = PollingConfig()): Flow<PollingResult> = flow {
        emit(PollingResult.Idle)
        delay(config.initialDelay)
        for (attempt in 1..config.maxAttempts) {
            emit(PollingResult.Polling(attempt))
            val paid = runCatching { isPaid(siteId, paymentIntentId) }
            // A failed check emits Error but does not end polling; like a false or null answer, it
            // counts as unpaid. With maxAttempts 2 and both checks failing: Idle, Polling(1),
            // Error, Polling(2), Error, TimedOut.
            paid.exceptionOrNull()?.let { emit(PollingResult.Error(it.message.orEmpty())) }
            if (paid.getOrNull() == true) {
                emit(PollingResult.Success)
                return@flow
            }
            // No wait follows the last attempt, so TimedOut comes right after it.
            if (attempt < config.maxAttempts) delay(config.pollingInterval)
        }
        emit(PollingResult.TimedOut)
    }

    private suspend fun isPaid(siteId: Int, paymentIntentId: String): Boolean? = suspendCancellableCoroutine { continuation ->
        val request = SalesApi.checkPaymentIntent(siteId, paymentIntentId, { continuation.resume(it) }) { error ->
            continuation.resumeWith(Result.failure(error))
        }
        // Cancelling the collecting coroutine also cancels the pending Sales API request.
        continuation.invokeOnCancellation { request.cancel() }
    }
}
