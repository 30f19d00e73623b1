package com.weldaza.fma.core.data.cache.exception

/** Data a use case needs is not stored (e.g. no signed-in identity user). */
class DataNotFoundException(message: String) : Exception(message)
