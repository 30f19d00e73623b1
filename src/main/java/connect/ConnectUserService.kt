/*
 * Sends profile reads and updates to the connect user service with the given Ktor client and wraps
 * each answer in a ConnectResponse. Both calls share toConnectResponse, which reads the body as
 * text and decodes it only for a 2xx status. They also share the companion's Json, which is used
 * both to send and to read.
 */
package connect

import com.galrelor.connect.api.model.UserProfile
import com.weldaza.fma.core.data.remote.BackendUrl
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Client profiles at the connect user service:
 * GET {base}/sites/{siteId}/profiles?userIds=…&lang=… and PUT {base}/sites/{siteId}/profiles/{userId}?lang=…
 */
class ConnectUserService(
    private val client: HttpClient,
    private val baseUrl: String = BackendUrl.or(DEFAULT_URL),
) {
    suspend fun getUserProfile(siteId: String, lang: String, userIds: String): ConnectResponse<UserProfilesResponse> {
        val response = client.get("$baseUrl/sites/$siteId/profiles") {
            // userIds goes out as one query value, just as the caller gives it.
            parameter("userIds", userIds)
            parameter("lang", lang)
        }
        return response.toConnectResponse(UserProfilesResponse.serializer())
    }

    suspend fun updateUserProfile(userProfile: UserProfile, siteId: String, lang: String, userId: String): ConnectResponse<UserProfile> {
        val response = client.put("$baseUrl/sites/$siteId/profiles/$userId") {
            parameter("lang", lang)
            contentType(ContentType.Application.Json)
            // The profile is encoded with this class's Json, so fields left at their default
            // values are sent too.
            setBody(json.encodeToString(UserProfile.serializer(), userProfile))
        }
        return response.toConnectResponse(UserProfile.serializer())
    }

    private suspend fun <T> HttpResponse.toConnectResponse(serializer: KSerializer<T>): ConnectResponse<T> {
        val text = bodyAsText()
        val ok = status.isSuccess()
        // A 404 gives isSuccessful false, a null body, code 404 and the raw text; a 2xx body that
        // does not decode throws out of the call instead.
        return ConnectResponse(ok, if (ok) json.decodeFromString(serializer, text) else null, status.value, text)
    }

    companion object {
        const val DEFAULT_URL = "https://api.example/connect"
        /**
         * ignoreUnknownKeys lets answers carry fields the models lack.
         */
        private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    }
}

@Serializable
data class UserProfilesResponse(val profiles: List<UserProfile>? = null)

/**
 * A service answer: the decoded body when successful, else the status code (d) and error text (b).
 */
class ConnectResponse<T>(val isSuccessful: Boolean, val body: T?, private val code: Int, private val errorText: String) {
    fun d(): Int = code
    fun b(): String = errorText
}
