package com.galrelor.connect.utils

import com.android.volley.Response
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Runs a Volley call and waits for its answer; an error answer is thrown.
 */
suspend fun <T> awaitApiCall(call: (Response.Listener<T>, Response.ErrorListener) -> Unit): T =
    suspendCancellableCoroutine { continuation ->
        call(
            Response.Listener { continuation.resume(it) },
            Response.ErrorListener { continuation.resumeWithException(it) }
        )
    }
