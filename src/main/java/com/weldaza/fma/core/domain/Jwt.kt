/*
 * Parses a dot-separated token into a string header map and a typed payload. The first two
 * segments are base64-decoded to UTF-8 text and read with Gson, and any later segment is ignored.
 * A missing or undecodable segment becomes an empty string.
 */
package com.weldaza.fma.core.domain

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okio.ByteString.Companion.decodeBase64
import java.io.IOException
import java.lang.reflect.Type

data class Jwt<out Payload : JwtPayload>(
    val headers: Map<String, String>,
    val payload: Payload
) {

    companion object JwtParser {

        @Throws(IOException::class)
        fun <Payload : JwtPayload> parse(
            jwt: String,
            gson: Gson,
            payloadClass: Class<Payload>
        ): Jwt<Payload> {
            // Captures the generic header map type for Gson
            val type: Type = object : TypeToken<Map<String, String>>() {}.type
            val headers = gson.fromJson<Map<String, String>>(decodeHeader(jwt), type)
            val payload = gson.fromJson<Payload>(decodePayload(jwt), payloadClass)

            // Gson gives null for empty input, so a missing or undecodable segment ends here as an
            // IOException.
            return if (headers != null && payload != null) {
                Jwt(headers, payload)
            } else {
                throw IOException("Malformed JWT")
            }
        }

        private fun decodeHeader(jwt: String): String = splitSegments(jwt)
            .takeIf { it.isNotEmpty() }
            ?.get(0)
            ?.let { segment ->
                segment.decodeBase64()?.utf8()
            } ?: ""

        private fun decodePayload(jwt: String): String = splitSegments(jwt)
            .takeIf { it.size > 1 }
            ?.get(1)
            ?.let { segment ->
                segment.decodeBase64()?.utf8()
            } ?: ""

        /**
         * Splits on a literal dot, not a regex: "a.b.c" gives three segments, while a string
         * without dots gives one, which leaves the payload empty.
         */
        private fun splitSegments(jwt: String) = jwt.split(".")
    }
}
