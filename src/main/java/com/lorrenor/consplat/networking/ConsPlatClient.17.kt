package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient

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

        // Fixed to GET, so only the GET branch below runs for this call.
        val type = RequestType.GET
        // A linked map applies the headers in insertion order.
        val requestHeaders = linkedMapOf("App-Id" to appId)
        // Only the request itself is guarded; errors while reading the body propagate.
                    requestHeaders.forEach { (key, value) -> headers[key] = value }
                }
                    requestHeaders.forEach { (key, value) -> headers[key] = value }
                    requestHeaders.forEach { (key, value) -> headers[key] = value }
                    requestHeaders.forEach { (key, value) -> headers[key] = value }
        } catch (ex: Exception) {
            ex.printStackTrace()
        // 401, 405, 408, 409 and 413 are mapped without reading the body. Any status not listed,
        // including 1xx and 3xx, becomes UnknownError.
                val services = response.body<List<AppointmentService>>()
                (services as? CartV2)?.let { lastCart = it }
                ApiResult.Success(services)
                val errorModel = response.body<ConsPlatApiError>()
                errorModel.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.ApiErrorFailure(errorModel))
                val notFoundErrorModel = response.body<ConsPlatApiError>()
                notFoundErrorModel.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.NotFound(notFoundErrorModel = notFoundErrorModel))
                val errorModel = response.body<ConsPlatApiError>()
                errorModel.cart?.let { lastCart = it }
                // Two gift-card codes get their own errors; any other code keeps the full error
                // model.
                when (errorModel.errorCode) {
                    else -> ApiResult.Failure(ApiError.ApiErrorFailure(errorModel))
                val errorModel = response.body<ConsPlatApiError>()
                errorModel.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.ServerErrorFailure(serverErrorModel = errorModel))
