package com.weldaza.fma.core.data.remote

/**
 * The one setting that points every network client of the app at another backend, such as the
 * stub server in stubs/: the system property `fma.backend.url` (e.g. http://127.0.0.1:8080).
 * Unset, each client keeps the base URL its code gives.
 */
object BackendUrl {
    const val PROPERTY = "fma.backend.url"

    fun override(): String? = System.getProperty(PROPERTY)?.takeIf { it.isNotBlank() }?.trimEnd('/')

    /** [default] unless the setting is given; then the setting, with [path] appended. */
    fun or(default: String, path: String = ""): String = override()?.plus(path) ?: default
}
