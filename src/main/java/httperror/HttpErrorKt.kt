package httperror

import com.google.gson.Gson
import com.weldaza.fma.core.data.remote.exception.ApiException
import retrofit2.HttpException

/**
 * The service's error as an [ApiException]: the status code and the message of the error body,
 * or the status text when the body has none.
 */
fun HttpException.toApiException(gson: Gson): ApiException {
    val body = response()?.errorBody()?.string()
    val message = runCatching { gson.fromJson(body, ErrorBody::class.java)?.message }.getOrNull()
    return ApiException(code(), message ?: message())
}

private class ErrorBody(val message: String?)
