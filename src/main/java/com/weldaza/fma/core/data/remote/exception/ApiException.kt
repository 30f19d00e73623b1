package com.weldaza.fma.core.data.remote.exception

import com.weldaza.fma.core.data.remote.model.RestApiError

/**
 * A service answered with an error status.
 */
class ApiException(val code: Int, message: String) : Exception("$code: $message") {
    constructor(error: RestApiError) : this(error.code, error.message)
}
