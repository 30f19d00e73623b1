package com.lorrenor.consplat.networking.util

/**
 * Outcome of a ConsPlat call: the decoded body, or the error it ended in.
 */
sealed class ApiResult<out T, out E> {
    data class Success<out T>(val data: T) : ApiResult<T, Nothing>()
    data class Failure<out E>(val error: E) : ApiResult<Nothing, E>()
}
