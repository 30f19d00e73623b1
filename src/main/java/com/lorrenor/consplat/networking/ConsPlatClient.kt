package com.lorrenor.consplat.networking

import appinfo.PlatformInfo
import com.lorrenor.consplat.data.AddOn
import com.lorrenor.consplat.data.AppointmentService
import com.lorrenor.consplat.data.BusinessLocation
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClassBusinessLocation
import com.lorrenor.consplat.data.ConsPlatApiError
import com.lorrenor.consplat.data.PaginatedCollection
import com.lorrenor.consplat.data.ServicePricingOption
import com.lorrenor.consplat.data.StaffGroup
import com.lorrenor.consplat.data.StandardIdData
import com.lorrenor.consplat.data.apiPostModels.AddCartItemPostRequest
import com.lorrenor.consplat.data.apiPostModels.AddGiftCardPostRequest
import com.lorrenor.consplat.data.apiPostModels.AddPaymentMethodRequest
import com.lorrenor.consplat.data.apiPostModels.AddPromoCodePostRequest
import com.lorrenor.consplat.data.apiPostModels.AssignItemActionType
import com.lorrenor.consplat.data.apiPostModels.AssignItemToGuestAction
import com.lorrenor.consplat.data.apiPostModels.AssignItemToGuestPostRequest
import com.lorrenor.consplat.data.apiPostModels.BookWithPostRequest
import com.lorrenor.consplat.data.apiPostModels.CheckoutPostRequest
import com.lorrenor.consplat.data.apiPostModels.GuestModifyPutRequest
import com.lorrenor.consplat.data.apiPostModels.StandardIdPostRequest
import com.lorrenor.consplat.data.enums.GuestType
import com.lorrenor.consplat.networking.util.ApiError
import com.lorrenor.consplat.networking.util.ApiResult
import com.weldaza.fma.core.data.remote.BackendUrl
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
import model.SourceModel
import kotlin.coroutines.cancellation.CancellationException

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

    private var appId: String
    private val appVersion: String
    private var environment: ConsplatEnvironment
    private val libraryVersion = "1.1.0"
    private var baseUrl: String? = null
    private var lastCart: CartV2? = null
    private var dependentsApiController: DependentsApiController

    init {
        this.appVersion = appVersion
        this.environment = environment
        appId = appIdFor(environment)
        setBaseUrl(environment)
        // Runs last, so every field is assigned before `this` is handed out.
        dependentsApiController = DependentsApiController(this)
    }

    /**
     * Sets the base URL that will be hit depending on whether the client needs to
     * interact with Staging or Production.
     */
    private fun setBaseUrl(newEnvironment: ConsplatEnvironment) {
        // Only PRODUCTION gets its own host. DEVELOPMENT and STAGING both fall through to the
        // staging URL. The backend URL setting, when given, replaces either host.
        baseUrl = BackendUrl.or(when (newEnvironment) {
            ConsplatEnvironment.PRODUCTION -> {
                "https://www.api.example/consumer-platform"
            }

            else -> {
                "https://www.staging.api.example/consumer-platform"
            }
        }, "/consumer-platform")
    }

    /**
     * Switches the environment of the client between different server environments.
     *
     * @param newEnvironment The target environment to switch to
     */
    fun switchEnvironment(newEnvironment: ConsplatEnvironment) {
        environment = newEnvironment
        appId = appIdFor(newEnvironment)
        setBaseUrl(newEnvironment)
    }

    // For example, STAGING with appVersion "2.3" gives "n=bma-staging;v=2.3;lv=1.1.0;p="
    // followed by PlatformInfo.platform().
    private fun appIdFor(environment: ConsplatEnvironment): String =
        "n=bma-${environment.name.lowercase()};v=$appVersion;lv=$libraryVersion;p=${PlatformInfo.platform()}"

    // ADD-FLOWS ENDPOINTS

    /**
     * Adds a service. A cart must first be created.
     * - Parameters:
     *      - cartId: The cart ID that will be used to track services the client has added.
     *      - appointmentServiceStandardId: The standard service id (see ServicePostRequest)
     *      - staffStandardId: The standard staff id (see StaffPostRequest)
     *      - staffRequested: Whether the staff requested was by the client, or generic (false--staffStandardId by passed)
     *      - startDateTime: ISO-8601 start date/time for the service
     *      - addons: Add-ons to appointment (if there are any)
     *      - notes: Extra notes to be included in this order.
     *
     */
    suspend fun addAppointmentService(
        cartId: String,
        appointmentServiceStandardId: String,
        staffStandardId: String,
        staffRequested: Boolean,
        startDateTime: String,
        addons: Array<String>? = null,
        notes: String? = null
    ): ApiResult<CartV2, ApiError> {
        // cartId is inserted into the path as given.
        val endpointUrl = "$baseUrl/carts/$cartId/items"

        val body = AddCartItemPostRequest.AddServiceRequest(
            appointmentServiceStandardId = appointmentServiceStandardId,
            staffStandardId = staffStandardId,
            staffRequested = staffRequested,
            startDateTime = startDateTime,
            addons = addons,
            notes = notes,
        )

        return postOrGetWithGenericReturnType(endpointUrl, RequestType.POST, body)
    }

    suspend fun addCartItem(
        cartId: String,
        catalogItemStandardId: String,
        quantity: Int = 1
    ): ApiResult<CartV2, ApiError> {
        // For example, cartId "abc" gives "$baseUrl/carts/abc/items".
        val urlPath: String = "$baseUrl/carts/$cartId/items"
        val body: Any? =
             AddCartItemPostRequest.AddPurchaseOptionRequest(catalogItemStandardId, quantity)
        return postOrGetWithGenericReturnType(urlPath, RequestType.POST, body)
    }

    suspend fun addClassInstanceToCart(
        cartId: String, classInstanceStandardId: String, spotNumber: Int?, waitlist: Boolean,
    ): ApiResult<CartV2, ApiError> = postOrGetWithGenericReturnType(
        "$baseUrl/carts/$cartId/items",
        RequestType.POST,
        AddCartItemPostRequest.AddClassInstanceRequest(
            classInstanceStandardId = classInstanceStandardId,
            spotNumber = spotNumber,
            waitlist = waitlist
        )
    )

    suspend fun addDiscount(cartId: String, promoCodeEntered: String): ApiResult<CartV2, ApiError> {
        val res = postOrGetWithGenericReturnType<CartV2>(
            "${baseUrl}/carts/$cartId/discounts",
            RequestType.POST,
            AddPromoCodePostRequest(promoCodeEntered),
        )
        // Only NotFound failures get the endpoint tag. Every other result is returned unchanged.
        if (res is ApiResult.Failure && res.error is ApiError.NotFound) {
            res.error.apiError?.endpoint = "ADD_DISCOUNT"
        }
        return res
    }

    public suspend fun addGiftCard(
        cartId: String,
        enteredGiftCardNumber: String
    ): ApiResult<CartV2, ApiError> {
        val requestBody: Any = AddGiftCardPostRequest(enteredGiftCardNumber)
        val builtUrl = "$baseUrl/carts/$cartId/giftCards"
        val result: ApiResult<CartV2, ApiError> =
            postOrGetWithGenericReturnType(builtUrl, RequestType.POST, requestBody)
        // A not-found response from this endpoint is reported as an unknown gift card
        if (result !is ApiResult.Success) {
            val error = if (result is ApiResult.Failure) result.error else null
            if (error is ApiError.NotFound) {
                return ApiResult.Failure(ApiError.GiftCardNotFound)
            }
        }
        return result
    }

    // Adds a guest to a cart over HTTP and maps the response, or any failure,
    // to an ApiResult.
    suspend fun addGuestToCart(
        cartId: String
    ): ApiResult<CartV2, ApiError> {
        val endpoint = "$baseUrl/carts/$cartId/guests"
        return postOrGetWithGenericReturnType(endpoint, RequestType.POST)
    }

    /**
     * Adds a payment method to a given cart id by using the cart id.
     *
     * @param cartId The id of the cart to add a payment method to.
     * @param standardIdPaymentMethod The id of some arbitrary payment method on Standard ID
     *
     * @return The cart that the valid payment method was attached to
     */
    suspend fun addPaymentMethod(
        cartId: String,
        @Suppress("LocalVariableName") standardIdPaymentMethod: String): ApiResult<CartV2, ApiError> {
        val URL = "$baseUrl/carts/$cartId/paymentMethods"

        val body = AddPaymentMethodRequest(standardIdPaymentMethod)

        return postOrGetWithGenericReturnType(URL, RequestType.POST, body)
    }

    /**
     * Attaches the items in the last loaded cart to a given user.
     *
     * @param switchUserRequest The request describing the user to attach the items to
     *
     * @return The result of the attach call, or a failure if no cart is loaded
     */
    suspend fun attachCartItemsToUser(switchUserRequest: AttachItemsToUserRequest
    ): ApiResult<CartV2, ApiError> {
        // Requires an earlier call to have cached a cart.
        val lastCart = lastCart ?: return ApiResult.Failure(ApiError.CartNotLoaded)
        return dependentsApiController.attachCartItemsToUser(switchUserRequest, lastCart)
    }

    suspend fun bookWith(
        cartId: String,
        serviceCartItemId: String,
        employeeStaffId: String,
    ): ApiResult<CartV2, ApiError> {
        return postOrGetWithGenericReturnType(
            "$baseUrl/carts/$cartId/bookWith",
            RequestType.POST,
            BookWithPostRequest(
            serviceCartItemId = serviceCartItemId,
            employeeStaffId = employeeStaffId
        )
        )
    }

    /**
     * POST /carts/{cartId}/checkout
     *
     * Processes and checks out the cart.
     * The payment authentication callback URL, when given, is sent as the request body,
     * and the request identifier is sent as the Idempotency-Key header.
     */
    suspend fun checkoutCart(
        cartId: String,
        paymentAuthenticationCallbackUrl: String? = null,
        randomRequestIdentifier: String
    ): ApiResult<CartV2, ApiError> {
        // With no callback URL the payload is null, so the POST goes out with no body at all.
        val payload = paymentAuthenticationCallbackUrl?.let {
            CheckoutPostRequest(it)
        }

        // The caller's identifier is sent unchanged, so each call's idempotency depends on the
        // value passed in.
        val idempotencyKey = mapOf("Idempotency-Key" to randomRequestIdentifier)

        return postOrGetWithGenericReturnType(
            "$baseUrl/carts/$cartId/checkout", RequestType.POST, payload, idempotencyKey)
    }

    suspend fun createCart(locationStandardId: String): ApiResult<CartV2, ApiError> {
        return postOrGetWithGenericReturnType(
            "$baseUrl/carts",
            RequestType.POST,
            StandardIdPostRequest.LocationStandardIdRequest(locationStandardId)
        )
    }

    suspend fun deleteCart(cartId: String): ApiResult<CartV2, ApiError> =
        postOrGetWithGenericReturnType("$baseUrl/carts/$cartId", RequestType.DELETE)

    suspend fun encodeToStandardId(
        lorrenorId: Int,
        sourceModel: SourceModel
    ): ApiResult<StandardIdData, ApiError> {

        // For lorrenorId 42 this gives "<baseUrl>/standardId/encode/lorrenor/42/<source>/<model>".
        val url = "$baseUrl/standardId/encode/lorrenor/$lorrenorId/${sourceModel.source}/${sourceModel.model}"

        return postOrGetWithGenericReturnType(url, RequestType.GET)
    }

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
        return postOrGetWithGenericReturnType(baseUrl + operationPath, RequestType.GET)
    }

    // Appointment Locations
    suspend fun getAppointmentLocations(
        businessStandardId: String,
    ): ApiResult<List<BusinessLocation>, ApiError> {
        val url = baseUrl + "/appointments/businesses/$businessStandardId/locations"
        return postOrGetWithGenericReturnType(url, RequestType.GET)
    }

    public suspend fun getAppointmentServicePricingOptions(
        appointmentServiceStandardId: String,
    ): ApiResult<List<ServicePricingOption>, ApiError> {
        return postOrGetWithGenericReturnType(
            "$baseUrl/appointments/services/$appointmentServiceStandardId/pricingOptions",
            RequestType.GET,
        )
    }

    // Loads the appointment services of a business and maps the response or any failure to a result.
    suspend fun getAppointmentServices(
        businessStandardId: String
    ): ApiResult<List<AppointmentService>, ApiError> {
        val url = "$baseUrl/appointments/businesses/$businessStandardId/services"
        return postOrGetWithGenericReturnType(url, RequestType.GET)
    }

    /**
     * This function will return the staff members who can perform the associated service at the chosen location.
     * @param locationStandardId that uniquely identifies a location.
     * @param appointmentServiceStandardId, aka Appointment Type Id, which, when added to a cart,
     * represents the 'service' that
     * can be performed by staff members of interest.
     * @return a StaffGroup object, containing all the StaffMembers who can perform the service associated with this id.
     */
    suspend fun getAppointmentStaff(
        locationStandardId: String,
        appointmentServiceStandardId: String
    ): ApiResult<StaffGroup, ApiError> {
        val path =
            "$baseUrl/appointments/locations/$locationStandardId/services/${appointmentServiceStandardId}/staff"
        val result: ApiResult<StaffGroup, ApiError> = postOrGetWithGenericReturnType(path, RequestType.GET)
        return result
    }

    suspend fun getCart(
        cartId: String
    ): ApiResult<CartV2, ApiError> {
        val url: String = "$baseUrl/carts/$cartId"
        return postOrGetWithGenericReturnType(url, RequestType.GET)
    }

    suspend fun getClassLocations(businessStandardId: String): ApiResult<PaginatedCollection<List<ClassBusinessLocation>>, ApiError> {
        return postOrGetWithGenericReturnType(
            "$baseUrl/classes/businesses/$businessStandardId/locations",
            RequestType.GET,
        )
    }

    /**
     * Marks an Item as being part of the specified Guest's purchase, or removes the Item from the Guest.
     *
     * @param cartId      The CartId which contains the guest Item
     * @param guestId     The GuestId of the Guest who should own the Item
     * @param itemId      The ID of the Item in the Guest Cart
     * @param action      Action to take with the Guest Item
     */
    suspend fun linkUnlinkItemToGuest(
        cartId: String, guestId: String?,
        itemId: String, action: AssignItemActionType
    ): ApiResult<CartV2, ApiError>
    {
        // Each call sends a list holding exactly one item action.
        return postOrGetWithGenericReturnType(
            "$baseUrl/carts/$cartId/guestItems", RequestType.POST,
            AssignItemToGuestPostRequest(
                actions = arrayListOf(
                    AssignItemToGuestAction(
                        cartItemId = itemId,
                        guestId = guestId,
                        action = action.getValue()
                    )
                )
            )
        )
    }

    /**
     * Modifies a guest with the given standard id on the cart
     *
     * @param cartId - Unique identifier of the cart
     * @param guestStandardId - StandardId of the dependent
     * @param modifyInformation - The modification information of the guest
     * @return The cart with the guest modified
     */
    suspend fun modifyGuest(
        cartId: String,
        guestStandardId: String,
        modifyInformation: GuestModifyPutRequest?
    ): ApiResult<CartV2, ApiError> {
        // The ids go into the path exactly as given.
        val url = "$baseUrl/carts/$cartId/guests/$guestStandardId"
        return postOrGetWithGenericReturnType(url, RequestType.PUT, modifyInformation)
    }

    /**
     * Reassigns all items of a user on the last known cart to another user.
     *
     * @param previousUserIdentifier - The user identifier to reassign items from, should be the user id prior to login.
     * @param newUserIdentifier - The user identifier to reassign items to, should be the current StandardId of the bearer token.
     *
     * @param guestType - The guest type of the user to reassign items to
     *
     * @return ApiResult<CartV2, ApiError> - The cart with the items after reassignment, or an error if there is no cart
     * or the reassignment failed.
     */
    suspend fun reassignAllUsersItems(
        previousUserIdentifier: String,
        newUserIdentifier: String,
        guestType: GuestType
    ): ApiResult<CartV2, ApiError> {
        // Ensure the last cart is available for validation.
        val cartForValidation =
            lastCart ?: return ApiResult.Failure(error = ApiError.ReassignmentFailure)
        // Perform the reassignment and return the result.
        return dependentsApiController.reassignAllUsersItems(
            previousUserIdentifier = previousUserIdentifier,
            newUserIdentifier = newUserIdentifier,
            guestType = guestType,
            lastCart = cartForValidation
        )
    }

    /**
     * Remove an item from the cart.
     *
     * @param cartId the ID of the cart.
     * @param catalogItemStandardId the ID of the catalog item to remove.
     * @return an ApiResult with either the updated Cart on success, or an ApiError on failure.
     */
    suspend fun removeCartItem(cartId: String, catalogItemStandardId: String): ApiResult<CartV2, ApiError> {
        val path = "$baseUrl/carts/$cartId/items/$catalogItemStandardId"
        return postOrGetWithGenericReturnType(path, RequestType.DELETE)
    }

    /**
     * Removes a discount from a cart and returns the updated cart.
     */
    suspend fun removeDiscount(cartId: String, discountId: String): ApiResult<CartV2, ApiError> {
        val requestUrl = "$baseUrl/carts/$cartId/discounts/$discountId"
        return postOrGetWithGenericReturnType(requestUrl, RequestType.DELETE)
    }

    /**
     * The App-Id header is still sent even though no extra headers are given here.
     */
    suspend fun removeGiftCard(cartId: String, giftCardId: String): ApiResult<CartV2, ApiError> {
        val path = "carts/$cartId/giftCards/$giftCardId"
        return postOrGetWithGenericReturnType("$baseUrl/$path", RequestType.DELETE)
    }

    suspend fun removeGuestFromCart(cartId: String,
                                    standardGuestId: String
    ): ApiResult<CartV2, ApiError> {
        // The ids are joined as given, so cart "c1" and guest "g2" give baseUrl +
        // "/carts/c1/guests/g2".
        val url = baseUrl + "/carts/" + cartId + "/guests/" + standardGuestId
        return postOrGetWithGenericReturnType(url, RequestType.DELETE)
    }

    suspend fun removePaymentMethod(
        cartId: String,
        paymentMethodId: String
    ): ApiResult<CartV2, ApiError> = postOrGetWithGenericReturnType<CartV2>(
        "$baseUrl/carts/$cartId/paymentMethods/$paymentMethodId",
        RequestType.DELETE,
    )

    /**
     * Resumes a checkout session for a cart.
     *
     * Returns the cart upon success.
     *
     * @param cartId The ID of the cart to resume checkout for
     * @return [ApiResult.Success] containing the [CartV2], or [ApiResult.Failure] with an [ApiError]
     *
     * @see [ApiError] for possible failure types
     */
    suspend fun resumeCheckout(cartId: String): ApiResult<CartV2, ApiError> {
        // cartId is inserted as is, without URL encoding.
        val urlSuffix = "/carts/$cartId/resumeCheckout"

        // Post method with checkout path for cart resumption
        return postOrGetWithGenericReturnType(baseUrl + urlSuffix, RequestType.POST)
    }

    /**
     * Edits an appointment service in the user's cart, aka book for time.
     *
     * @param cartId shortened Id of the cart.
     * @param cartItemId Id of the cartItem that is being edited.
     * @param appointmentServiceStandardId Id of the service to edit in the cart item.
     * @param staffStandardId Id of the staff member to book the service for.
     * @param staffRequested Whether the staff member was requested by the user.
     * @param startDateTime The date and time the appt should start.
     * @param addons List of add-on ids to add to the service in the cart item.
     * @param notes Service notes to add to the cart item.
     */
    suspend fun updateAppointmentService(cartId: String,
                                         cartItemId: String,
                                         appointmentServiceStandardId: String,
                                         staffStandardId: String,
                                         staffRequested: Boolean,
                                         startDateTime: String,
                                         addons: Array<String>,
                                         notes: String
    ) : ApiResult<CartV2, ApiError> {

        val service = AddCartItemPostRequest.AddServiceRequest(appointmentServiceStandardId, staffStandardId, staffRequested, startDateTime, addons, notes)

        return postOrGetWithGenericReturnType(
            "$baseUrl/carts/$cartId/items/$cartItemId", RequestType.PUT, service)
    }

    suspend fun updateCheckoutStatus(
        cartId: String
    ): ApiResult<CartV2, ApiError> {
        val url = "$baseUrl/carts/$cartId/updateCheckoutStatus"
        return postOrGetWithGenericReturnType(url, RequestType.POST)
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
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // any other failure while sending the request
            e.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }

        // A body that fails to parse here becomes a Failure instead of throwing to the
        // caller. Codes are checked in order, and anything not
        // listed (3xx, 403 and others) ends in UnknownError.
        return try { when (responseResponse.status.value) {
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
        } } catch (e: CancellationException) {
            throw e
        } catch (e: SerializationException) {
            ApiResult.Failure(ApiError.SerializationFailure)
        } catch (e: Exception) {
            e.printStackTrace()
            ApiResult.Failure(ApiError.UnknownError)
        }
    }

}
