package com.lorrenor.consplat.networking

import api.ApiError
import api.ApiResult
import com.lorrenor.consplat.data.AppointmentService
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException

public class ConsPlatClient internal constructor(
    private val httpClient: HttpClient,
    private val appId: String,
){
    /**
     * Must be assigned before any request. The URL is built outside the try, so an unset value
     * throws to the caller instead of becoming a Failure.
     */
    private lateinit var baseUrl: String

    /**
     * Replaced whenever a 400, 404, 422 or 5xx body carries a cart; otherwise it keeps the value
     * from earlier calls.
     */
    private var lastCart: CartV2? = null

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE
    }

    // Loads the appointment services of a business and maps the response or any failure to a result.
    suspend fun getAppointmentServices(
        businessStandardId: String
    ): ApiResult<List<AppointmentService>, ApiError> {
        val url = "$baseUrl/appointments/businesses/$businessStandardId/services"
        // Fixed to GET, so only the GET branch below runs for this call.
        val type = RequestType.GET
        // A linked map applies the headers in insertion order.
        val requestHeaders = linkedMapOf("App-Id" to appId)
        // Only the request itself is guarded; errors while reading the body propagate.
        val response = try {
            when (type) {
                RequestType.POST -> httpClient.post(url) {
                    requestHeaders.forEach { (key, value) -> headers[key] = value }
                }
                RequestType.GET -> httpClient.get(url) {
                    requestHeaders.forEach { (key, value) -> headers[key] = value }
                }
                RequestType.PUT -> httpClient.put(url) {
                    requestHeaders.forEach { (key, value) -> headers[key] = value }
                }
                RequestType.DELETE -> httpClient.delete(url) {
                    requestHeaders.forEach { (key, value) -> headers[key] = value }
                }
            }
        } catch (e: UnresolvedAddressException) {
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        } catch (e: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }
        // 401, 405, 408, 409 and 413 are mapped without reading the body. Any status not listed,
        // including 1xx and 3xx, becomes UnknownError.
        return when (response.status.value) {
            in 200..299 -> {
                val services = response.body<List<AppointmentService>>()
                (services as? CartV2)?.let { lastCart = it }
                ApiResult.Success(services)
            }
            400 -> {
                val errorModel = response.body<ConsPlatApiError>()
                errorModel.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.ApiErrorFailure(errorModel))
            }
            401 -> ApiResult.Failure(ApiError.Unauthorized)
            404 -> {
                val notFoundErrorModel = response.body<ConsPlatApiError>()
                notFoundErrorModel.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.NotFound(notFoundErrorModel = notFoundErrorModel))
            }
            405 -> ApiResult.Failure(ApiError.MethodNotAllowed)
            409 -> ApiResult.Failure(ApiError.Conflict)
            408 -> ApiResult.Failure(ApiError.RequestTimeout)
            413 -> ApiResult.Failure(ApiError.PayloadTooLarge)
            422 -> {
                val errorModel = response.body<ConsPlatApiError>()
                errorModel.cart?.let { lastCart = it }
                // Two gift-card codes get their own errors; any other code keeps the full error
                // model.
                when (errorModel.errorCode) {
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
                    "GiftCardInsufficientFunds" -> ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                    else -> ApiResult.Failure(ApiError.ApiErrorFailure(errorModel))
                }
            }
            in 500..599 -> {
                val errorModel = response.body<ConsPlatApiError>()
                errorModel.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.ServerErrorFailure(serverErrorModel = errorModel))
            }
            else -> ApiResult.Failure(ApiError.UnknownError)
        }
    }

}
