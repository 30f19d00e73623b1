package com.weldaza.fma.core.data.remote.model

/**
 * One named setting of a site; valueType names the value's type ("String", "Boolean", "Int32").
 */
data class SiteSetting<T>(val name: String? = null, val value: T? = null, val valueType: String? = null)
