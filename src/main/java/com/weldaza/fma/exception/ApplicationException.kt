package com.weldaza.fma.exception

/** An error whose message is meant for the user. */
class ApplicationException(message: String?) : Exception(message)
