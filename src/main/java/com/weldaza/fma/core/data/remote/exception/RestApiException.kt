package com.weldaza.fma.core.data.remote.exception

/** A REST call failed; the cause tells how. */
class RestApiException(cause: Throwable) : Exception(cause)

/** A service behind the called one failed. */
class UpstreamServiceException(val response: String?) : Exception(response)

/** A service's answer could not be read. */
class UnexpectedResponseException(val body: String?, cause: Throwable?) : Exception(body, cause)
