/*
 * Stand-in for the company's connect library, which is not available here: the backends the app
 * can be pointed at, with only the members the app uses. The v3 API key each backend takes is
 * not shipped with this stand-in: it is read from the system property fma.api.key (empty if unset).
 */
package com.galrelor.connect.utils

enum class Endpoint {
    PRODUCTION, STAGING, DEVELOPMENT;

    val v3ApiKey: String get() = System.getProperty("fma.api.key").orEmpty()
}
