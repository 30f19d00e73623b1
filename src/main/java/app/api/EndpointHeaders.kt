/*
 * Supplies the request headers for an endpoint. getHeaders returns a single Api-Key entry read
 * from the endpoint's v3ApiKey, and description and subtitle are both empty.
 */
package app.api

import app.network.BaseHeaders
import com.galrelor.connect.utils.Endpoint

class EndpointHeaders(private val endpoint: Endpoint) : BaseHeaders() {
    override val description: String get() = ""
    override val subtitle: String get() = ""

    override fun getHeaders(): Map<String, String> {
        return mapOf("Api-Key" to endpoint.v3ApiKey)
    }

    companion object
}
