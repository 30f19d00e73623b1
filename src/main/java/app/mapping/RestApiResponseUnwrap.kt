/*
 * Turns a RestApiResponse into a mapped value or a thrown RestApiException, so callers handle
 * every failure through one exception type and its cause.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.exception.ApiException
import com.weldaza.fma.core.data.remote.exception.RestApiException
import com.weldaza.fma.core.data.remote.exception.UnexpectedResponseException
import com.weldaza.fma.core.data.remote.exception.UpstreamServiceException
import com.weldaza.fma.core.data.remote.model.RestApiResponse

/**
 * Unwraps a [RestApiResponse] by either mapping the successful result to the desired domain model,
 * or throwing a [RestApiException] with the appropriate error cause.
 */
@Throws(RestApiException::class)
fun <T : Any, R : Any> RestApiResponse<out T>.unwrap(
    successMapper: (T) -> R
): R {
    // There is no else branch here; each failure wraps its own cause: the API error, the upstream
    // response, the raw body with its error, or an IllegalStateException for a null response.
    // successMapper runs only on Success.
    return when (this) {
        is RestApiResponse.Success -> successMapper(result)
        is RestApiResponse.ApiError -> throw RestApiException(cause = ApiException(error))
        is RestApiResponse.UpstreamServiceError -> throw RestApiException(cause = UpstreamServiceException(response))
        is RestApiResponse.UnexpectedResponseError -> throw RestApiException(
            cause = UnexpectedResponseException(body = body, cause = error)
        )

        is RestApiResponse.NullResponse -> throw RestApiException(
            cause = IllegalStateException("Api Response was unexpectedly null")
        )
    }
}
