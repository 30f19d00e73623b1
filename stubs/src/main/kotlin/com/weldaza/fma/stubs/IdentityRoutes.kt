package com.weldaza.fma.stubs

import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.header
import io.ktor.server.request.receiveParameters
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sign-in stand-in (the identity service): issues tokens for the seeded clients on a password
 * grant or a refresh grant, and answers who the bearer of a token is. The access token is shaped
 * as a JWT (the client's id as its subject, an hour's expiry), unsigned.
 */
@Serializable
class TokenResponse(
    @SerialName("access_token") val accessToken: String,
    @SerialName("refresh_token") val refreshToken: String,
    @SerialName("expires_in") val expiresIn: Int,
    @SerialName("token_type") val tokenType: String = "Bearer",
)

@Serializable
class Me(
    val id: String, val clientId: Int, val siteId: Int, val username: String, val email: String,
    val firstName: String, val lastName: String,
    /** The family members linked to the account, whom the client books for. */
    val dependents: List<Dependent> = emptyList(),
)

fun Route.identityRoutes(state: State) {
    post("/identity/connect/token") {
        val form = call.receiveParameters()
        call.answer(state) {
            val client = when (form["grant_type"]) {
                "password" -> state.seed.clients.firstOrNull {
                    it.username.equals(form["username"], ignoreCase = true) && it.password == form["password"]
                } ?: throw StubError(400, "invalid_grant", "Wrong username or password")
                "refresh_token" -> state.refreshTokens.remove(form["refresh_token"])?.let { state.client(it) }
                    ?: throw StubError(400, "invalid_grant", "Unknown refresh token")
                else -> throw StubError(400, "unsupported_grant_type", "Unsupported grant ${form["grant_type"]}")
            }
            val access = accessToken(client.id, state.newId("access"))
            val refresh = state.newId("refresh-${client.id}")
            state.accessTokens[access] = client.id
            state.refreshTokens[refresh] = client.id
            TokenResponse(access, refresh, expiresIn = 3600)
        }
    }
    get("/identity/me") {
        call.answer(state) {
            val client = signedIn(state, call)
            Me(client.id, client.clientId, client.siteId, client.username, client.email, client.firstName, client.lastName, client.dependents)
        }
    }
}

private fun accessToken(clientId: String, nonce: String): String {
    fun part(json: String) = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(json.toByteArray())
    val expiry = System.currentTimeMillis() / 1000 + 3600
    return part("""{"alg":"none","typ":"at+jwt"}""") + "." + part("""{"sub":"$clientId","exp":$expiry}""") + "." + part(nonce)
}

/** The client whose bearer token the call carries; none or unknown answers 401. */
fun signedIn(state: State, call: ApplicationCall): Client {
    val token = call.request.header("Authorization")?.removePrefix("Bearer ")?.trim()
    val clientId = state.accessTokens[token] ?: throw StubError(401, "Unauthorized", "Sign in first")
    return state.client(clientId)
}
