/*
 * Carries a Volley request over HttpURLConnection and turns the reply into a NetworkResponse, so a
 * Volley queue can run on it. performRequest opens the connection and sets the method, headers and
 * any body. It then reads the status, the body and the headers, and either returns the response or
 * throws a Volley error. The connection is disconnected in every case.
 */
package app.network

import com.android.volley.Network
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.ServerError
import com.android.volley.NoConnectionError
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Volley's network over HttpURLConnection (Volley's BasicNetwork also names the legacy Apache
 * client, which the platform no longer has).
 */
class UrlConnectionNetwork : Network {
    override fun performRequest(request: Request<*>): NetworkResponse {
        // MalformedURLException is an IOException, so a bad URL also ends as NoConnectionError.
        val connection = try { URL(request.url).openConnection() as HttpURLConnection } catch (e: IOException) { throw NoConnectionError(e) }
        try {
            connection.requestMethod = when (request.method) {
                // Any other Volley method, such as PATCH or HEAD, is sent as GET.
                Request.Method.POST -> "POST"; Request.Method.PUT -> "PUT"; Request.Method.DELETE -> "DELETE"; else -> "GET"
            }
            request.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            // A null body opens no output stream, so a request without a body sends none.
            request.body?.let { body ->
                connection.doOutput = true
                // This is set after the request's own headers, so it replaces any Content-Type
                // they carried.
                connection.setRequestProperty("Content-Type", request.bodyContentType)
                connection.outputStream.use { it.write(body) }
            }
            val status = connection.responseCode
            // For status 400 and above the error stream is read instead; it can be null, and then
            // the body is an empty array.
            val data = (if (status >= 400) connection.errorStream else connection.inputStream)?.use { it.readBytes() } ?: ByteArray(0)
            // HttpURLConnection lists the status line under a null key, which is dropped here;
            // repeated headers are joined with commas.
            val headers = connection.headerFields.filterKeys { it != null }.mapValues { it.value.joinToString(",") }
            val response = NetworkResponse(status, data, false, 0, headers.map { com.android.volley.Header(it.key, it.value) })
            // The thrown ServerError carries the response, so error listeners can still read the
            // status and body.
            if (status >= 400) throw ServerError(response)
            return response
        } catch (e: IOException) {
            // ServerError is not an IOException, so it passes through; only I/O failures become
            // NoConnectionError.
            throw NoConnectionError(e)
        } finally {
            connection.disconnect()
        }
    }
}
