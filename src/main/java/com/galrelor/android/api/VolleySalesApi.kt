/*
 * Implements SalesApi as Volley requests on a shared queue. Each public method picks an HTTP
 * method, a path under the endpoint's base URL and an optional body, then hands its listeners to
 * send. send queues the request and returns it at once. Results and failures arrive only through
 * the listeners. The queue is built lazily and rebuilt when Application.instance() returns a
 * different object. setEndpoint changes the base URL only for calls made after it.
 */
package com.galrelor.android.api

import android.content.Context
import app.network.ApiRequest
import app.sales.api.SalesApi
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.DiskBasedCache
import com.galrelor.android.api.sales.model.HttpResponseMessage
import com.galrelor.android.api.sales.model.enums.CServiceCategoryType
import com.galrelor.android.api.sales.model.payments.CartPaymentItem
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration
import com.galrelor.android.api.sales.model.payments.PaymentMethod
import com.galrelor.android.api.sales.model.pos.AddPackageToCartRequest
import com.galrelor.android.api.sales.model.pos.ConnectCreditCardPaymentAddRequest
import com.galrelor.android.api.sales.model.pos.ConsumerCheckoutRequest
import com.galrelor.android.api.sales.model.pos.ODataFilters
import com.galrelor.android.api.sales.model.pos.ODataOrderBy
import com.galrelor.android.api.sales.model.pos.cart.Cart
import com.galrelor.android.api.sales.model.pos.cart.CartAbandonReason
import com.galrelor.android.api.sales.model.pos.cart.CartDiscountItem
import com.galrelor.android.api.sales.model.pos.cart.CartItem
import com.galrelor.android.api.sales.model.pos.cart.IntentRequestBody
import com.galrelor.android.api.sales.model.pos.cart.StripeUIPayment
import com.galrelor.android.api.sales.model.pos.catalog.AppointmentSearchDefinition
import com.galrelor.android.api.sales.model.pos.catalog.CatalogFeedResponse
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem
import com.galrelor.android.api.sales.model.pos.packages.CartPackage
import com.galrelor.android.api.sales.model.pos.packages.CatalogFeedReference
import com.galrelor.android.api.sales.params.SalesEndpoint
import com.google.gson.reflect.TypeToken
import com.weldaza.fma.Application
import java.io.File
import java.lang.reflect.Type

/**
 * The app's SalesApi over Volley: every call is {endpoint}/sites/{siteId}/… with a JSON body,
 * answered on the main thread.
 */
class VolleySalesApi(private var endpoint: SalesEndpoint = SalesEndpoint()) : SalesApi {

    /**
     * The Application the current queue was built for; queue() compares it by identity.
     */
    private var queueContext: Context? = null
    /**
     * This is null until the first request; after that it holds a started queue that later calls
     * reuse.
     */
    private var queue: RequestQueue? = null

    /** The request queue of the running Application (a new one when the Application changed). */
    private fun queue(): RequestQueue {
        // The Application is read on every call, so no queue exists before the first request is
        // sent.
        val context = Application.instance()
        // The check uses identity (!==), so even an equal but distinct Application object gets a
        // fresh queue.
        if (queue == null || queueContext !== context) {
            // Responses are cached on disk under a "volley" folder in the app's cache dir, and
            // UrlConnectionNetwork carries them. start() launches the queue's dispatchers before
            // any request is added.
            queue = RequestQueue(DiskBasedCache(File(context.cacheDir, "volley")), app.network.UrlConnectionNetwork()).apply { start() }
            queueContext = context
        }
        // The queue cannot be null here: it was either kept from an earlier call or assigned just
        // above.
        return queue!!
    }

    /**
     * T is reified so that its full type, nullability included, is still known when the TypeToken
     * below is built.
     */
    private inline fun <reified T> send(
        method: Int,
        path: String,
        body: Any?,
        listener: Response.Listener<in T>?,
        errorListener: Response.ErrorListener?,
    ): ApiRequest<T> {
        // The anonymous TypeToken subclass captures the generic type, such as Array<PaymentMethod>
        // or CatalogFeedResponse?, and ApiRequest receives it as the response type.
        val type: Type = object : TypeToken<T>() {}.type
        // The base URL is read at call time and the path is appended to it; getCart(12, …, "u1")
        // gives baseUrl + "/sites/12/users/u1/cart".
        val request = ApiRequest<T>(method, endpoint.baseUrl + path, body, type, listener, errorListener)
        // The request is queued before it is returned. The caller gets the Volley Request object,
        // while the reply arrives only through the listeners.
        queue().add(request)
        return request
    }

    /**
     * This is the per-user prefix most cart calls extend; user(12, "u1") is "/sites/12/users/u1".
     */
    private fun user(siteID: Int, userId: String) = "/sites/$siteID/users/$userId"

    override fun getApi(): VolleySalesApi = this

    /**
     * Requests already queued keep their URL; only later sends use the new base URL.
     */
    override fun setEndpoint(sEndpoint: SalesEndpoint) {
        endpoint = sEndpoint
    }

    override fun getEndpoint(): SalesEndpoint = endpoint

    /**
     * The payment item's id in the path is taken from the body object itself.
     */
    override fun updateCartPaymentItem(siteID: Int, userId: String, paymentMethod: CartPaymentItem, listener: Response.Listener<CartPaymentItem>, errorListener: Response.ErrorListener?) =
        send<CartPaymentItem>(Request.Method.PUT, user(siteID, userId) + "/cart/payments/${paymentMethod.id}", paymentMethod, listener, errorListener)

    /**
     * The raw image bytes are the body; with T as Void the listener gets no parsed object.
     */
    override fun uploadPackageImage(subscriberID: Int, packageID: String, userId: String, image: ByteArray, listener: Response.Listener<Void>, errorListener: Response.ErrorListener?) =
        send<Void>(Request.Method.POST, user(subscriberID, userId) + "/cart/packages/$packageID/image", image, listener, errorListener)

    /**
     * GET requests pass a null body; the site and user are given only in the path.
     */
    override fun getPaymentMethods(siteID: Int, userId: String, listener: Response.Listener<Array<PaymentMethod>>, errorListener: Response.ErrorListener?) =
        send<Array<PaymentMethod>>(Request.Method.GET, user(siteID, userId) + "/paymentMethods", null, listener, errorListener)

    /**
     * Here userId comes last among the parameters, after the listeners, unlike most methods.
     */
    override fun getCart(siteID: Int, listener: Response.Listener<Cart>, errorListener: Response.ErrorListener?, userId: String) =
        send<Cart>(Request.Method.GET, user(siteID, userId) + "/cart", null, listener, errorListener)

    override fun getPaymentConfiguration(siteID: Int, userId: String, listener: Response.Listener<PaymentConfiguration>, errorListener: Response.ErrorListener?) =
        send<PaymentConfiguration>(Request.Method.GET, user(siteID, userId) + "/paymentConfiguration", null, listener, errorListener)

    /**
     * The discount item is named only in the path, so no body is sent.
     */
    override fun removeDiscount(subscriberID: Int, userId: String, discountItemID: String, listener: Response.Listener<Void>, errorListener: Response.ErrorListener?) =
        send<Void>(Request.Method.DELETE, user(subscriberID, userId) + "/cart/discounts/$discountItemID", null, listener, errorListener)

    /**
     * The code is wrapped in a one-key map, and a null promoCode still sends the "promoCode" key.
     */
    override fun applyPromoCode(subscriberID: Int, userId: String, promoCode: String?, listener: Response.Listener<CartDiscountItem>?, errorListener: Response.ErrorListener?) =
        send<CartDiscountItem>(Request.Method.POST, user(subscriberID, userId) + "/cart/promoCodes", mapOf("promoCode" to promoCode), listener, errorListener)

    /**
     * The discount to apply is named in the path, and the call has no body.
     */
    override fun applyPromotion(siteId: Int, clientId: String, discountItemId: String, successListener: Response.Listener<CartDiscountItem>, failureListener: Response.ErrorListener) =
        send<CartDiscountItem>(Request.Method.POST, user(siteId, clientId) + "/cart/discounts/$discountItemId/apply", null, successListener, failureListener)

    /**
     * productId is sent as text, and the quantity is always 1.
     */
    override fun addProductToCart(siteID: Int, userId: String, productID: Int, listener: Response.Listener<CartItem>?, errorListener: Response.ErrorListener?) =
        send<CartItem>(Request.Method.POST, user(siteID, userId) + "/cart/items", mapOf("productId" to productID.toString(), "quantity" to 1), listener, errorListener)

    override fun addPackageToCart(subscriberID: Int, userId: String, addRequest: AddPackageToCartRequest, listener: Response.Listener<CartPackage>?, errorListener: Response.ErrorListener?) =
        send<CartPackage>(Request.Method.POST, user(subscriberID, userId) + "/cart/packages", addRequest, listener, errorListener)

    /**
     * A null quantity is still sent, as the map's "quantity" entry.
     */
    override fun updateCartItemQuantity(siteID: Int, userId: String, productID: Int, quantity: Int?, listener: Response.Listener<CartItem>?, errorListener: Response.ErrorListener?) =
        send<CartItem>(Request.Method.PUT, user(siteID, userId) + "/cart/items/$productID", mapOf("quantity" to quantity), listener, errorListener)

    override fun updateCartPackageForUser(subscriberID: Int, cartPackage: CartPackage, userId: String, listener: Response.Listener<CartPackage>, errorListener: Response.ErrorListener?) =
        send<CartPackage>(Request.Method.PUT, user(subscriberID, userId) + "/cart/packages/${cartPackage.id}", cartPackage, listener, errorListener)

    /**
     * Unlike updateCartPackageForUser, there is no user segment: the path is
     * /sites/{id}/cart/packages/{packageId}.
     */
    override fun updateCartPackage(subscriberID: Int, cartPackage: CartPackage, listener: Response.Listener<CartPackage>, errorListener: Response.ErrorListener?) =
        send<CartPackage>(Request.Method.PUT, "/sites/$subscriberID/cart/packages/${cartPackage.id}", cartPackage, listener, errorListener)

    /**
     * The gift card is looked up at site level by its external id, without a user.
     */
    override fun getGiftCardPayment(giftCardExternalId: String, siteID: Int, listener: Response.Listener<PaymentMethod>, errorListener: Response.ErrorListener?) =
        send<PaymentMethod>(Request.Method.GET, "/sites/$siteID/giftCards/$giftCardExternalId", null, listener, errorListener)

    /**
     * A null quantity becomes 1, and type is the enum constant's name; scheduleItemId 7 with a
     * null quantity gives ".../catalogFeeds/appointments/7?quantity=1&type=" plus that name.
     */
    override fun getAppointmentFeed(siteId: Int, userId: String, scheduleItemId: Int, quantity: Int?, serviceCategoryType: CServiceCategoryType, listener: Response.Listener<CatalogFeedReference?>, errorListener: Response.ErrorListener?) =
        send<CatalogFeedReference>(Request.Method.GET, user(siteId, userId) + "/catalogFeeds/appointments/$scheduleItemId?quantity=${quantity ?: 1}&type=${serviceCategoryType.name}", null, listener, errorListener)

    override fun searchAppointmentFeed(siteId: Int, userId: String, searchDefinition: AppointmentSearchDefinition, listener: Response.Listener<CatalogFeedReference?>, errorListener: Response.ErrorListener?) =
        send<CatalogFeedReference?>(Request.Method.POST, user(siteId, userId) + "/catalogFeeds/appointments/search", searchDefinition, listener, errorListener)

    /**
     * The escaped dollar signs produce literal OData parameters; skip 20 and top 10 give
     * "?$skip=20&$top=10".
     */
    override fun getCatalogFeedPage(siteID: Int, userId: String, catalogFeedId: String, skip: Int, top: Int, listener: Response.Listener<CatalogFeedResponse?>, errorListener: Response.ErrorListener?) =
        send<CatalogFeedResponse?>(Request.Method.GET, user(siteID, userId) + "/catalogFeeds/$catalogFeedId?\$skip=$skip&\$top=$top", null, listener, errorListener)

    /**
     * The filter and order-by strings are put into the query exactly as ODataFilters and
     * ODataOrderBy hold them.
     */
    override fun getCatalogFeed(siteId: Int, userId: String, filters: ODataFilters, orderBy: ODataOrderBy, skip: Int, top: Int, listener: Response.Listener<CatalogFeedResponse?>, errorListener: Response.ErrorListener?) =
        send<CatalogFeedResponse?>(Request.Method.GET, user(siteId, userId) + "/catalogFeed?\$filter=${filters.filter}&\$orderby=${orderBy.orderBy}&\$skip=$skip&\$top=$top", null, listener, errorListener)

    /**
     * The reply is parsed as Boolean, while the listener is typed to accept Boolean?.
     */
    override fun checkPaymentIntent(siteID: Int, paymentIntentId: String, listener: Response.Listener<Boolean?>, errorListener: Response.ErrorListener?) =
        send<Boolean>(Request.Method.GET, "/sites/$siteID/paymentIntents/$paymentIntentId/check", null, listener, errorListener)

    /**
     * The payment intent is named in the path, and the POST has no body.
     */
    override fun cancelPaymentIntent(siteId: Int, paymentIntentId: String, listener: Response.Listener<HttpResponseMessage>, errorListener: Response.ErrorListener) =
        send<HttpResponseMessage>(Request.Method.POST, "/sites/$siteId/paymentIntents/$paymentIntentId/cancel", null, listener, errorListener)

    /**
     * The whole PaymentMethod object is the body; the server's cart payment item comes back to the
     * listener.
     */
    override fun addPaymentMethodToCart(siteID: Int, userId: String, paymentMethod: PaymentMethod, listener: Response.Listener<CartPaymentItem>, errorListener: Response.ErrorListener?) =
        send<CartPaymentItem>(Request.Method.POST, user(siteID, userId) + "/cart/payments", paymentMethod, listener, errorListener)

    override fun removeCartPaymentItem(siteID: Int, userId: String, cartPaymentItemId: String, listener: Response.Listener<HttpResponseMessage>, errorListener: Response.ErrorListener?) =
        send<HttpResponseMessage>(Request.Method.DELETE, user(siteID, userId) + "/cart/payments/$cartPaymentItemId", null, listener, errorListener)

    /**
     * The abandon reason, which may be null, is handed to ApiRequest as the body of this DELETE.
     */
    override fun abandonCart(siteID: Int, cartAbandonReason: CartAbandonReason?, listener: Response.Listener<HttpResponseMessage>, errorListener: Response.ErrorListener?, userId: String) =
        send<HttpResponseMessage>(Request.Method.DELETE, user(siteID, userId) + "/cart", cartAbandonReason, listener, errorListener)

    /**
     * Only the catalog item's id goes in the body, with the quantity fixed at 1.
     */
    override fun addCatalogItemToCart(siteID: Int, userId: String, catalogItem: CatalogItem, listener: Response.Listener<CartItem>?, errorListener: Response.ErrorListener?) =
        send<CartItem>(Request.Method.POST, user(siteID, userId) + "/cart/items", mapOf("catalogItemId" to catalogItem.id, "quantity" to 1), listener, errorListener)

    /**
     * The checkout request is the body; unlike most calls, the error listener must be non-null.
     */
    override fun consumerCheckout(siteID: Int, userId: String, checkoutRequest: ConsumerCheckoutRequest, listener: Response.Listener<HttpResponseMessage>, errorListener: Response.ErrorListener) =
        send<HttpResponseMessage>(Request.Method.POST, user(siteID, userId) + "/cart/checkout", checkoutRequest, listener, errorListener)

    /**
     * type becomes a path segment, so its text chooses the endpoint under /cart/stripePayments/.
     */
    override fun createStripePayment(siteID: Int, userId: String, type: String, intentRequestBody: IntentRequestBody, listener: Response.Listener<StripeUIPayment>, errorListener: Response.ErrorListener) =
        send<StripeUIPayment>(Request.Method.POST, user(siteID, userId) + "/cart/stripePayments/$type", intentRequestBody, listener, errorListener)

    /**
     * The card is added at site level, with no user segment in the path.
     */
    override fun addCreditCardPayment(siteID: Int, creditCardInfo: ConnectCreditCardPaymentAddRequest, listener: Response.Listener<PaymentMethod>, errorListener: Response.ErrorListener) =
        send<PaymentMethod>(Request.Method.POST, "/sites/$siteID/paymentMethods/creditCards", creditCardInfo, listener, errorListener)
}
