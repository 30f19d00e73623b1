/*
 * Asks a link-shortening endpoint for a short URL through the Ktor HttpClient and returns it as a
 * one-value flow.
 */
package com.weldaza.fma.feature.book.domain.interactor

import com.weldaza.fma.core.data.remote.BackendUrl
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import sharing.ShareLinkRequest

/** The short form of a link to share, from the link service. */
class GetShortenedLink(
    private val client: HttpClient,
    private val baseUrl: String = BackendUrl.or(DEFAULT_URL),
) {
    operator fun invoke(request: ShareLinkRequest): Flow<String> = flow {
        // Sent as a JSON object with the single key url; each collection of the flow sends a new
        // request.
        val response = client.post("$baseUrl/links/shorten") {
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject { put("url", request.url) }.toString())
        }
        // The body is read before the status check so that a failure's message can include it; a
        // non-2xx status throws IllegalStateException.
        val body = response.bodyAsText()
        if (!response.status.isSuccess()) throw IllegalStateException("shorten ${response.status}: $body")
        // A successful response whose body lacks shortUrl throws NullPointerException.
        emit(Json.parseToJsonElement(body).jsonObject["shortUrl"]!!.jsonPrimitive.content)
    }

    companion object {
        const val DEFAULT_URL = "https://api.example/links"
    }
}
