package com.weldaza.fma.core.data.remote.exception

import java.io.IOException

/**
 * A call could not reach the service because the device is offline.
 */
class NoNetworkException(message: String? = null) : IOException(message)
