package com.lorrenor.consplat.networking

import api.ApiError
import api.ApiResult
import com.lorrenor.consplat.data.AddOn
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException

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

    /**
     * Gets the add-ons available for an appointment service at a particular location.
     * @param locationStandardId The standard ID of the location
     * @param appointmentServiceStandardId The standard ID of the appointment service
     * @return A list of [AddOn] if successful, or an [ApiError] if unsuccessful
     */
    suspend fun getAppointmentAddOns(
        locationStandardId: String,
        appointmentServiceStandardId: String
    ): ApiResult<List<AddOn>, ApiError> {
        val operationPath =
            "/appointments/locations/$locationStandardId/services/$appointmentServiceStandardId/addOns"
        // The when below must list every RequestType, so a new enum value needs a matching
        // HttpMethod branch.
        val requestType = RequestType.GET

        val url = baseUrl + operationPath
        val headers = mutableMapOf<String, String>()
        headers["App-Id"] = appId
        headers.putAll(emptyMap<String, String>())

        // execute the request
        val response: HttpResponse
        try {
            response = httpClient.request {
                url(url)
                headers {
                    // set replaces any value already present for the same name, so App-Id is
                    // always the value from this client.
                    headers.iterator().forEach { entry ->
                        set(entry.key, entry.value)
                    }
                }
                method = when (requestType) {
                    RequestType.POST -> HttpMethod.Post
                    RequestType.GET -> HttpMethod.Get
                    RequestType.PUT -> HttpMethod.Put
                    RequestType.DELETE -> HttpMethod.Delete
                }
            }
        } catch (ex: UnresolvedAddressException) {
            // most often UnresolvedAddressException is thrown when there's no internet connection
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        } catch (ex: SerializationException) {
            // thrown when serialization fails while executing the request
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch (ex: Exception) {
            // The specific catches above must stay before this one, or Exception would take their
            // failures and report UnknownError.
            ex.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }

        // evaluate the response based on the status code
        return when (response.status.value) {
            in 200..299 -> {
                // success!
                val result = response.body<List<AddOn>>()
                if (result is CartV2?) lastCart = result
                ApiResult.Success(result)
            }

            // The error body is parsed outside the try. A body that isn't a ConsPlatApiError
            // throws from here instead of returning SerializationFailure.
            400 -> {
                // Bad Request
                val apiError = response.body<ConsPlatApiError>()
                // lastCart changes only when the error carries a cart, so the previous cart
                // survives errors without one.
                apiError.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.ApiErrorFailure(apiError))
            }

            // Statuses that read no body leave lastCart unchanged.
            401 -> {
                // Unauthorized
                ApiResult.Failure(ApiError.Unauthorized)
            }

            404 -> {
                // Not Found
                val apiError = response.body<ConsPlatApiError>()
                apiError.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.NotFound(apiError))
            }

            405 -> ApiResult.Failure(ApiError.MethodNotAllowed)

            409 -> ApiResult.Failure(ApiError.Conflict)

            408 -> ApiResult.Failure(ApiError.RequestTimeout)

            413 -> ApiResult.Failure(ApiError.PayloadTooLarge)

            /**
             * Unprocessable Entity
             */
            422 -> {
                val apiError = response.body<ConsPlatApiError>()
                apiError.cart?.let { lastCart = it }
                val errorCode = apiError.errorCode
                // A code not listed here, or a null code, falls to the generic ApiErrorFailure.
                when (errorCode) {
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
                    "GiftCardInsufficientFunds" -> ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                    else -> ApiResult.Failure(ApiError.ApiErrorFailure(apiError))
                }
            }

            in 500..599 -> {
                // Server Error
                val apiError = response.body<ConsPlatApiError>()
                apiError.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.ServerErrorFailure(apiError))
            }

            else -> ApiResult.Failure(ApiError.UnknownError)
        }
    }

}
