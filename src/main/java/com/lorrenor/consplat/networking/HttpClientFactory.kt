package com.lorrenor.consplat.networking

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.bearerAuth
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.AttributeKey
import kotlinx.serialization.json.Json

/**
 * The tokens a ConsPlat HttpClient sends; changeAuthTokens swaps them on a client already made.
 */
private class AuthTokens(var accessToken: String, var refreshToken: String)

private val authTokensKey = AttributeKey<AuthTokens>("ConsPlatAuthTokens")

/**
 * The HttpClient ConsPlatClient runs on: JSON bodies, and the access token as a bearer token when
 * there is one.
 */
fun createHttpClient(accessToken: String, refreshToken: String): HttpClient {
    val tokens = AuthTokens(accessToken, refreshToken)
    return HttpClient(OkHttp) {
        install(ContentNegotiation) {
            json(Json {
                ignoreUnknownKeys = true
                encodeDefaults = true
            })
        }
        defaultRequest {
            contentType(ContentType.Application.Json)
            if (tokens.accessToken.isNotEmpty()) bearerAuth(tokens.accessToken)
        }
    }.also { it.attributes.put(authTokensKey, tokens) }
}

fun changeAuthTokens(httpClient: HttpClient, accessToken: String, refreshToken: String) {
    httpClient.attributes.getOrNull(authTokensKey)?.let {
        it.accessToken = accessToken
        it.refreshToken = refreshToken
    }
}
