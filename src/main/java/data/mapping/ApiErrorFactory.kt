package data.mapping

import com.weldaza.fma.core.data.remote.exception.ApiException

/**
 * The exception for a failed service call, from its status code and error body.
 */
object ApiErrorFactory {
    fun create(code: Int, body: String): ApiException = ApiException(code, body)
}
