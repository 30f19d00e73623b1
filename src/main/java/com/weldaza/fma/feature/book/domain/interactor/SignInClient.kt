/*
 * Posts a check-in for a visit to the backend through the Ktor HttpClient. It returns true on any
 * 2xx status and throws otherwise, so callers tell outcomes apart by the exception type.
 */
package com.weldaza.fma.feature.book.domain.interactor

import checkin.CheckInRequest
import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.feature.book.domain.interactor.error.OutsideSignInWindowException
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

/**
 * Checks the signed-in client in to a booked visit. The service refuses a visit outside its
 * check-in window (409 OutsideSignInWindow).
 */
class SignInClient(
    private val client: HttpClient,
    private val baseUrl: String = BackendUrl.or(DEFAULT_URL),
) {
    suspend operator fun invoke(siteId: Int, visitId: Long) = signIn(CheckInRequest(siteId.toString(), visitId))

    suspend fun signIn(request: CheckInRequest): Boolean {
        val response = client.post("$baseUrl/sites/${request.siteId}/visits/${request.visitId}/checkin")
        val body = response.bodyAsText()
        // Checked before the general status test: a 409 whose body contains OutsideSignInWindow
        // gets its own exception, while any other 409 falls through to IllegalStateException.
        if (response.status == HttpStatusCode.Conflict && body.contains("OutsideSignInWindow")) {
            throw OutsideSignInWindowException(body)
        }
        if (!response.status.isSuccess()) throw IllegalStateException("check-in ${response.status}: $body")
        return true
    }

    companion object {
        const val DEFAULT_URL = "https://api.example/core"
    }
}
