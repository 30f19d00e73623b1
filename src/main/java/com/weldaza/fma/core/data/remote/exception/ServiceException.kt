package com.weldaza.fma.core.data.remote.exception

/** A service answered a request with an error. */
class ServiceException(message: String?) : Exception(message)
