package com.lorrenor.consplat.networking

import appinfo.PlatformInfo
import results.ApiError
import results.ApiResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException

class ConsPlatClient(private val httpClient: HttpClient, appVersion: String, environment: ConsplatEnvironment) {

    enum class ConsplatEnvironment {
        PRODUCTION,
        DEVELOPMENT,
        STAGING
    }

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE
    }

    private val appId: String
    private val appVersion: String
    private val environment: ConsplatEnvironment
    private val libraryVersion = "1.1.0"
    private var baseUrl: String? = null
    private var lastCart: CartV2? = null
    private var dependentsApiController: DependentsApiController

    init {
        this.appVersion = appVersion
        this.environment = environment
        val env = environment.name.lowercase()
        // For example, STAGING with appVersion "2.3" gives "n=bma-staging;v=2.3;lv=1.1.0;p="
        // followed by PlatformInfo.platform().
        appId = "n=bma-$env;v=$appVersion;lv=$libraryVersion;p=${PlatformInfo.platform()}"
        setBaseUrl(environment)
        // Runs last, so every field is assigned before `this` is handed out.
        dependentsApiController = DependentsApiController(this)
    }

    /**
     * Inline with reified T lets body<T>() know the target type at runtime.
     */
    @Suppress("LongMethod")
    private suspend inline fun <reified T> postOrGetWithGenericReturnType(
        uri: String,
        type: RequestType,
        bodyParameters: Any? = null,
        passedAdditonalHeaders: Map<String, String> = emptyMap()
    ): ApiResult<T, ApiError> {
        // App-Id goes in first, so a caller-supplied "App-Id" in passedAdditonalHeaders replaces
        // it, because headers.set overwrites.
        var additionalHeaders: MutableMap<String, String> = mutableMapOf("App-Id" to appId)
        additionalHeaders.putAll(passedAdditonalHeaders)

        val responseResponse: HttpResponse = try {
            when(type) {
                RequestType.POST -> {
                    httpClient.post(uri) {
                        // A null body sends the request with no body.
                        if (bodyParameters != null) {
                            setBody(bodyParameters)
                        }
                        additionalHeaders.forEach { (key, value) -> headers.set(key, value) }
                    }
                }
                RequestType.GET -> {
                    httpClient.get(uri) {
                        additionalHeaders.forEach { (key, value) -> headers.set(key, value) }
                    }
                }
                RequestType.PUT -> {
                    httpClient.put(uri) {
                        if (bodyParameters != null) {
                            setBody(bodyParameters)
                        }
                        additionalHeaders.forEach { (key, value) -> headers.set(key, value) }
                    }
                }
                RequestType.DELETE -> {
                    httpClient.delete(uri) {
                        additionalHeaders.forEach { (key, value) -> headers.set(key, value) }
                    }
                }
            }
        } catch (e: UnresolvedAddressException) {
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        } catch (e: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch (e: Exception) {
            // any other failure while sending the request
            e.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }

        // Bodies are read outside the try above, so a body that fails to parse here throws to the
        // caller instead of becoming a Failure. Codes are checked in order, and anything not
        // listed (3xx, 403 and others) ends in UnknownError.
        return when (responseResponse.status.value) {
            in 200..299 -> {
                val result = responseResponse.body<T>()
                // Only CartV2 results update lastCart; other success types leave the last known
                // cart as it was.
                if (result is CartV2) {
                    lastCart = result
                }
                ApiResult.Success(result)
            }
            400 -> {
                // The error response body may include the cart. For this case, parse as an API error
                val apiError = responseResponse.body<ConsPlatApiError>()
                // A missing cart in the error body keeps the previous lastCart rather than
                // clearing it.
                if (apiError.cart != null) {
                    lastCart = apiError.cart
                }
                ApiResult.Failure(ApiError.ApiErrorFailure(apiError))
            }
            // No body is read for these codes, so lastCart is untouched.
            401 -> {
                ApiResult.Failure(ApiError.Unauthorized)
            }
            404 -> {
                // The error response body may include the cart. For this case, parse as an API error
                val apiError = responseResponse.body<ConsPlatApiError>()
                if (apiError.cart != null) {
                    lastCart = apiError.cart
                }
                ApiResult.Failure(ApiError.NotFound(apiError))
            }
            405 -> {
                ApiResult.Failure(ApiError.MethodNotAllowed)
            }
            409 -> {
                ApiResult.Failure(ApiError.Conflict)
            }
            408 -> {
                ApiResult.Failure(ApiError.RequestTimeout)
            }
            413 -> {
                ApiResult.Failure(ApiError.PayloadTooLarge)
            }
            422 -> {
                // The error response body may include the cart. For this case, parse as an API error
                val error = responseResponse.body<ConsPlatApiError>()
                if (error.cart != null) {
                    lastCart = error.cart
                }
                // Two gift card codes map to their own errors; any other 422 code keeps the full
                // parsed error.
                if (error.code == "GiftCardPurchasedInStore") {
                    ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
                } else if (error.code == "GiftCardInsufficientFunds") {
                    ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                } else {
                    ApiResult.Failure(ApiError.ApiErrorFailure(error))
                }
            }
            in 500..599 -> {
                // The error response body may include the cart. For this case, parse as an API error
                val apiError = responseResponse.body<ConsPlatApiError>()
                if (apiError.cart != null) {
                    lastCart = apiError.cart
                }
                ApiResult.Failure(ApiError.ServerErrorFailure(apiError))
            }
            else -> {
                ApiResult.Failure(ApiError.UnknownError)
            }
        }
    }

}
