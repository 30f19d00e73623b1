package com.weldaza.fma.core.domain.service.exception

/**
 * No valid token could be had: there is no refresh token, or the token service refused it.
 */
class NoValidTokenException(message: String? = null) : Exception(message)
