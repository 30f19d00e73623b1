/*
 * Stub server: a local stand-in for the app's backend services (consumer platform carts and
 * catalog, the Sales API, sign-in, payments), for running and testing the app on this machine.
 * It keeps in-memory state seeded from stub-data.json and answers from it; sign-in and payments
 * are plain stand-ins (payments stay unpaid; only test code can mark one paid).
 */
package com.weldaza.fma.stubs

import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer

class StubServer private constructor(val state: State, private val server: EmbeddedServer<*, *>, val port: Int) {

    /** Base URL of the server, e.g. http://127.0.0.1:8080; the value for -Dfma.backend.url. */
    val url: String get() = "http://$HOST:$port"

    fun stop() = server.stop(gracePeriodMillis = 0, timeoutMillis = 1000)

    /**
     * Test only: marks a payment intent of the billing stand-in paid. Nothing else (no endpoint,
     * no setting) can do it; the stubs module is on the app's test class path only.
     */
    fun markPaymentIntentPaid(intentId: String) = synchronized(state.lock) {
        state.paymentIntents[intentId]?.status = "succeeded"
    }

    companion object {
        const val HOST = "127.0.0.1"

        /** Starts a server on [port] of 127.0.0.1 (0: a free port) with a fresh seeded state. */
        fun start(port: Int = 0, state: State = State.seeded()): StubServer {
            val server = embeddedServer(CIO, port = port, host = HOST) { stubModule(state) }
            server.start(wait = false)
            val bound = runBlocking { server.engine.resolvedConnectors().first().port }
            return StubServer(state, server, bound)
        }
    }
}

/** Every area's routes over the one shared [state]; a new area adds its routes file and one line here. */
fun Application.stubModule(state: State) {
    install(ContentNegotiation) { json(State.json) }
    routing {
        consPlatRoutes(state)
        salesRoutes(state)
        identityRoutes(state)
        paymentRoutes(state)
        coreRoutes(state)
        locationRoutes(state)
        bookRoutes(state)
        spotRoutes(state)
        homeRoutes(state)
        bookingActionRoutes(state)
        reviewRoutes(state)
    }
}

/** The error body the app's clients read (ConsPlatApiError: code, cart), with a message. */
@Serializable
class ErrorBody(val code: String, val message: String, val cart: Cart? = null)

/**
 * Runs [block] under the state's lock and answers its result as JSON with [status], or a
 * [StubError] as its status with an [ErrorBody] (any other fault: 500 with one).
 */
suspend inline fun <reified T> ApplicationCall.answer(state: State, status: HttpStatusCode = HttpStatusCode.OK, block: () -> T) {
    val (code, body) = synchronized(state.lock) {
        try {
            status to State.json.encodeToJsonElement(serializer<T>(), block())
        } catch (e: StubError) {
            HttpStatusCode.fromValue(e.status) to State.json.encodeToJsonElement(ErrorBody.serializer(), ErrorBody(e.code, e.message, e.cart))
        } catch (e: RuntimeException) {
            // A fault of the stub itself still answers the error body the clients parse on 5xx.
            HttpStatusCode.InternalServerError to State.json.encodeToJsonElement(ErrorBody.serializer(), ErrorBody("ServerError", e.toString()))
        }
    }
    respond(code, body)
}

/** The request's JSON object body; an empty body is an empty object. */
suspend fun ApplicationCall.jsonBody(): JsonObject {
    val text = receiveText()
    if (text.isBlank()) return JsonObject(emptyMap())
    return try {
        State.json.parseToJsonElement(text).jsonObject
    } catch (e: Exception) {
        JsonObject(emptyMap())
    }
}

private fun JsonObject.primitive(keys: Array<out String>): JsonPrimitive? =
    keys.firstNotNullOfOrNull { key -> (this[key] as? JsonPrimitive)?.takeIf { it.contentOrNull != null } }

/** The first of [keys] the body has, as text. */
fun JsonObject.str(vararg keys: String): String? = primitive(keys)?.contentOrNull
fun JsonObject.int(vararg keys: String): Int? = primitive(keys)?.intOrNull
fun JsonObject.bool(vararg keys: String): Boolean? = primitive(keys)?.booleanOrNull
fun JsonObject.strings(key: String): List<String> =
    (this[key] as? kotlinx.serialization.json.JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.orEmpty()

/** A required body field: missing, the call answers 400. */
fun JsonObject.need(vararg keys: String): String =
    str(*keys) ?: throw StubError(400, "MissingField", "The body needs ${keys.first()}")

fun ApplicationCall.param(name: String): String = parameters[name]!!

/** Starts the stub server: port from the first argument or STUB_PORT, else 8080; bound to 127.0.0.1. */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: System.getenv("STUB_PORT")?.toIntOrNull() ?: 8080
    val server = embeddedServer(CIO, port = port, host = StubServer.HOST) { stubModule(State.seeded()) }
    println("Stub server on http://${StubServer.HOST}:$port (run the app with -Dfma.backend.url=http://${StubServer.HOST}:$port)")
    server.start(wait = true)
}

