package com.weldaza.fma.core.data.remote.model

/** A REST service's answer: the result, or how the call failed. */
sealed class RestApiResponse<out T : Any> {
    data class Success<out T : Any>(val result: T) : RestApiResponse<T>()

    /** The service answered with an error. */
    data class ApiError(val error: RestApiError) : RestApiResponse<Nothing>()

    /** A service behind this one failed; its response as received. */
    data class UpstreamServiceError(val response: String?) : RestApiResponse<Nothing>()

    /** The answer could not be read; its body and why. */
    data class UnexpectedResponseError(val body: String?, val error: Throwable?) : RestApiResponse<Nothing>()

    object NullResponse : RestApiResponse<Nothing>()
}

/** The error a service answers with: its status code and message. */
data class RestApiError(val code: Int, val message: String)
