package com.galrelor.android.api.sales.params

import com.weldaza.fma.core.data.remote.BackendUrl

/**
 * Where the Sales API is: [defaultUrl] unless the backend URL setting is given (then that URL's
 * /sales). Read at each call, so a changed setting applies to the next request.
 */
class SalesEndpoint(private val defaultUrl: String = DEFAULT_URL) {
    val baseUrl: String get() = BackendUrl.or(defaultUrl, "/sales")

    companion object {
        const val DEFAULT_URL = "https://api.example/sales"
    }
}
