package data.mapping

import connect.ConnectResponse
import connect.UserProfilesResponse
import com.galrelor.connect.api.model.UserProfile

/**
 * The one profile a successful profile lookup holds; null for a failed or empty answer.
 */
object ResponseUnwrapper {
    fun unwrap(response: ConnectResponse<UserProfilesResponse>): UserProfile? =
        response.body?.profiles?.firstOrNull()?.takeIf { response.isSuccessful }
}

/** "" for null, so request fields are never null. */
fun String?.toNonNull(): String = this ?: ""
