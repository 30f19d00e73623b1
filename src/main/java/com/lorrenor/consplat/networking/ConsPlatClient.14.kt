package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient

class ConsPlatClient {

    enum class RequestType {
        POST, GET, PUT, DELETE
    }

    /**
     * Must be assigned before any call. Otherwise reading it throws, and that happens before the
     * try, so it is not turned into an ApiResult.
     */
    private lateinit var baseUrl: String
    private val appId: String
    private val httpClient: HttpClient
    /**
     * Returns the most recently known cart, if available. If no error has been returned and no successful calls have been
     * made, this will be null.
     */
    var lastCart: CartV2? = null
        private set

        // The when below must list every RequestType, so a new enum value needs a matching
        // HttpMethod branch.
        val requestType = RequestType.GET

        val url = baseUrl + operationPath
        headers.putAll(emptyMap<String, String>())

        // execute the request
                    // set replaces any value already present for the same name, so App-Id is
                    // always the value from this client.
                    headers.iterator().forEach { entry ->
                        set(entry.key, entry.value)
                    }
        } catch (ex: UnresolvedAddressException) {
            // most often UnresolvedAddressException is thrown when there's no internet connection
        } catch (ex: SerializationException) {
            // thrown when serialization fails while executing the request
        } catch (ex: Exception) {
            // The specific catches above must stay before this one, or Exception would take their
            // failures and report UnknownError.
            ex.printStackTrace()

        // evaluate the response based on the status code
                // success!
                val result = response.body<List<AddOn>>()
                if (result is CartV2?) lastCart = result

            // The error body is parsed outside the try. A body that isn't a ConsPlatApiError
            // throws from here instead of returning SerializationFailure.
                // Bad Request
                // lastCart changes only when the error carries a cart, so the previous cart
                // survives errors without one.

            // Statuses that read no body leave lastCart unchanged.
                // Unauthorized

                // Not Found

             * Unprocessable Entity
                // A code not listed here, or a null code, falls to the generic ApiErrorFailure.
                when (errorCode) {

                // Server Error
