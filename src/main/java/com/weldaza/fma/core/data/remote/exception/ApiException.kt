package com.weldaza.fma.core.data.remote.exception

/**
 * A service answered with an error status.
 */
class ApiException(val code: Int, message: String) : Exception("$code: $message")
