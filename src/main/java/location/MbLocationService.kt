/*
 * Posts a signer's name as the JSON body of a waiver signature request on a background coroutine,
 * then reports the outcome through callbacks. The URL is built from the base URL, the client id
 * and the waiver id, and the body is serialized with the private request class. Network errors,
 * serialization errors and non-success statuses all end in onFailure. The callbacks run inside the
 * coroutine of scope (the IO dispatcher by default), not on the caller's thread.
 */
package location

import com.weldaza.fma.core.data.remote.BackendUrl
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Signs a site's liability waiver for a client:
 * POST {base}/clients/{clientId}/liability-waivers/{waiverId}/signature {"signer": "…"};
 * answers through one of the two callbacks.
 */
class MbLocationService(
    private val client: HttpClient,
    private val baseUrl: String = BackendUrl.or(DEFAULT_URL),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) {
    /**
     * Returns as soon as the coroutine is launched, before the request completes.
     */
    fun signLiabilityWaiver(
        waiverId: String,
        signer: String,
        clientId: String,
        onSuccess: () -> Unit,
        onFailure: (Throwable) -> Unit,
    ) {
        scope.launch {
            try {
                val response = client.post("$baseUrl/clients/$clientId/liability-waivers/$waiverId/signature") {
                    contentType(ContentType.Application.Json)
                    setBody(Json.encodeToString(WaiverSignatureRequest.serializer(), WaiverSignatureRequest(signer)))
                }
                // A non-success status is turned into an exception so it reaches onFailure through
                // the same catch as network errors; e.g. a 404 gives "waiver 404 Not Found: "
                // followed by the response body text.
                if (!response.status.isSuccess()) throw IllegalStateException("waiver ${response.status}: ${response.bodyAsText()}")
                onSuccess()
            } catch (e: Exception) {
                onFailure(e)
            }
        }
    }

    @Serializable
    private data class WaiverSignatureRequest(val signer: String)

    companion object {
        const val DEFAULT_URL = "https://api.example/locations"
    }
}
