/*
 * The object cases carry nothing, while the data cases keep the server's error body, which may
 * hold the cart as the server now has it.
 */
package com.lorrenor.consplat.networking.util

import com.lorrenor.consplat.data.ConsPlatApiError

/**
 * Every way a ConsPlat call can fail: transport failures, HTTP statuses and the client's own checks.
 */
sealed class ApiError {
    /**
     * Defaults to the case's class name, such as "Conflict"; no case here overrides it.
     */
    open val errorMessage: String
        get() = javaClass.simpleName

    object NetworkUnavailable : ApiError()
    object SerializationFailure : ApiError()
    object UnknownError : ApiError()
    object Unauthorized : ApiError()
    object MethodNotAllowed : ApiError()
    object Conflict : ApiError()
    object RequestTimeout : ApiError()
    object PayloadTooLarge : ApiError()
    object GiftCardAlreadyPurchased : ApiError()
    object GiftCardInsufficientFunds : ApiError()
    object GiftCardNotFound : ApiError()
    object CartNotLoaded : ApiError()
    object ReassignmentFailure : ApiError()
    data class ApiErrorFailure(val apiError: ConsPlatApiError) : ApiError()
    /**
     * NotFound may come without a body, unlike the other two data cases, which always hold one.
     */
    data class NotFound(val apiError: ConsPlatApiError? = null) : ApiError()
    data class ServerErrorFailure(val apiError: ConsPlatApiError) : ApiError()
}
