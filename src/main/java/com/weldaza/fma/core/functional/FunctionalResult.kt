package com.weldaza.fma.core.functional

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * The outcome of one call or one emission: the value, or the error that stopped it.
 */
sealed class FunctionalResult<out T> {
    data class Success<out T>(val value: T) : FunctionalResult<T>()
    data class Failure(val error: Throwable) : FunctionalResult<Nothing>()
}

/**
 * Wraps every emission as Success; an exception from upstream ends the flow with one Failure.
 */
fun <T> Flow<T>.composeResult(): Flow<FunctionalResult<T>> =
    map<T, FunctionalResult<T>> { FunctionalResult.Success(it) }
        .catch { emit(FunctionalResult.Failure(it)) }

fun Boolean?.orFalse(): Boolean = this ?: false

fun Boolean?.isFalse(): Boolean = this == false
