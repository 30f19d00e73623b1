package com.weldaza.fma.core.data.remote.service

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

private val json = Json { ignoreUnknownKeys = true }

/** The answer's JSON body as [serializer] reads it; a failed status throws, named by [what]. */
internal suspend fun <T> HttpResponse.decode(serializer: KSerializer<T>, what: String): T {
    val body = bodyAsText()
    if (!status.isSuccess()) throw IllegalStateException("$what ${status}: $body")
    return json.decodeFromString(serializer, body)
}
