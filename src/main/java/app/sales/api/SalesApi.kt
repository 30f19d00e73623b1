/*
 * Declares the asynchronous sales calls for carts, catalog feeds, payment methods, promotions and
 * Stripe intents, plus the endpoint they target. Each call takes a success listener and an error
 * listener and returns an ApiRequest of the result type, so results reach the caller through
 * callbacks rather than return values. Through the companion object every member is delegated to
 * one VolleySalesApi instance, so code can call these methods on the interface name itself.
 */
package app.sales.api

import app.network.ApiRequest
import com.android.volley.Response
import com.galrelor.android.api.VolleySalesApi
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

/**
 * The companion holds one VolleySalesApi built for it and shares it across every call made through
 * the name SalesApi. Other implementations can still be passed wherever a SalesApi is expected.
 */
interface SalesApi {

    /** The app's SalesApi (Volley), called through the interface's name. */
    companion object : SalesApi by VolleySalesApi()

    /**
     * Returns the concrete Volley type rather than SalesApi, so a caller can reach members beyond
     * this interface.
     */
    fun getApi(): VolleySalesApi

    /**
     * On the companion, setEndpoint and getEndpoint both reach the same delegate instance, so a
     * value set through SalesApi is what later calls through SalesApi see.
     */
    fun setEndpoint(sEndpoint: SalesEndpoint)

    fun getEndpoint(): SalesEndpoint

    /**
     * The result type matches the item sent, so the listener gets a CartPaymentItem back rather
     * than a status message.
     */
    fun updateCartPaymentItem(
        siteID: Int,
        userId: String,
        paymentMethod: CartPaymentItem,
        listener: Response.Listener<CartPaymentItem>,
        errorListener: Response.ErrorListener?
    ): ApiRequest<CartPaymentItem>

    /**
     * The image goes as raw bytes, and the Void listener only signals completion, with no result
     * value.
     */
    fun uploadPackageImage(
        subscriberID: Int,
        packageID: String,
        userId: String,
        image: ByteArray,
        listener: Response.Listener<Void>,
        errorListener: Response.ErrorListener?
    ): ApiRequest<Void>

    fun getPaymentMethods(
        siteID: Int,
        userId: String,
        listener: Response.Listener<Array<PaymentMethod>>,
        errorListener: Response.ErrorListener?
    ): ApiRequest<Array<PaymentMethod>>

    /**
     * Unlike most calls here, userId comes after the two listeners, so positional arguments must
     * follow this order.
     */
    fun getCart(
        siteID: Int,
        listener: Response.Listener<Cart>,
        errorListener: Response.ErrorListener?,
        userId: String
    ): ApiRequest<Cart>

    fun getPaymentConfiguration(
        siteID: Int,
        userId: String,
        listener: Response.Listener<PaymentConfiguration>,
        errorListener: Response.ErrorListener?
    ): ApiRequest<PaymentConfiguration>

    fun removeDiscount(
        subscriberID: Int,
        userId: String,
        discountItemID: String,
        listener: Response.Listener<Void>,
        errorListener: Response.ErrorListener?
    ): ApiRequest<Void>

    /**
     * Both promoCode and the success listener accept null. In contrast, applyPromotion below takes
     * the id of a discount item and requires both listeners.
     */
    fun applyPromoCode(
        subscriberID: Int,
        userId: String,
        promoCode: String?,
        listener: Response.Listener<CartDiscountItem>?,
        errorListener: Response.ErrorListener?
    ): ApiRequest<CartDiscountItem>


    /**
     * Takes a bare numeric productID, whereas addCatalogItemToCart takes a whole CatalogItem; both
     * return a CartItem.
     */
    fun addProductToCart(
        siteID: Int,
        userId: String,
        productID: Int,
        listener: Response.Listener<CartItem>?,
        errorListener: Response.ErrorListener?
    ): ApiRequest<CartItem>


    fun addPackageToCart(
        subscriberID: Int,
        userId: String,
        addRequest: AddPackageToCartRequest,
        listener: Response.Listener<CartPackage>?,
        errorListener: Response.ErrorListener?
    ): ApiRequest<CartPackage>

    /**
     * The quantity is nullable, so a caller may send none. The item is addressed by productID, not
     * by a cart item id.
     */
    fun updateCartItemQuantity(
        siteID: Int,
        userId: String,
        productID: Int,
        quantity: Int?,
        listener: Response.Listener<CartItem>?,
        errorListener: Response.ErrorListener?
    ): ApiRequest<CartItem>


    /**
     * Same shape as updateCartPackage below, except that userId sits between the package and the
     * listeners; updateCartPackage takes no user at all.
     */
    fun updateCartPackageForUser(
        subscriberID: Int,
        cartPackage: CartPackage,
        userId: String,
        listener: Response.Listener<CartPackage>,
        errorListener: Response.ErrorListener?
    ): ApiRequest<CartPackage>

    fun updateCartPackage(
        subscriberID: Int,
        cartPackage: CartPackage,
        listener: Response.Listener<CartPackage>,
        errorListener: Response.ErrorListener?
    ): ApiRequest<CartPackage>

    /**
     * Looks up a payment method by an external gift card id instead of by user. The PaymentMethod
     * it returns is the type that addPaymentMethodToCart accepts.
     */
    fun getGiftCardPayment(
        giftCardExternalId: String,
        siteID: Int,
        listener: Response.Listener<PaymentMethod>,
        errorListener: Response.ErrorListener?
    ): ApiRequest<PaymentMethod>


    /**
     * The listener's type allows a null CatalogFeedReference, so handlers must check for it;
     * searchAppointmentFeed below has the same rule.
     */
    fun getAppointmentFeed(
        siteId: Int,
        userId: String,
        scheduleItemId: Int,
        quantity: Int?,
        serviceCategoryType: CServiceCategoryType,
        listener: Response.Listener<CatalogFeedReference?>,
        errorListener: Response.ErrorListener?
    ): ApiRequest<CatalogFeedReference>

    fun searchAppointmentFeed(
        siteId: Int,
        userId: String,
        searchDefinition: AppointmentSearchDefinition,
        listener: Response.Listener<CatalogFeedReference?>,
        errorListener: Response.ErrorListener?
    ): ApiRequest<CatalogFeedReference?>

    /**
     * In the OData paging convention that the filter and order-by types point to, skip is how many
     * items to pass over and top is the page size. For example, skip 40 with top 20 asks for the
     * third page of 20.
     */
    fun getCatalogFeedPage(
        siteID: Int,
        userId: String,
        catalogFeedId: String,
        skip: Int,
        top: Int,
        listener: Response.Listener<CatalogFeedResponse?>,
        errorListener: Response.ErrorListener?
    ): ApiRequest<CatalogFeedResponse?>

    /**
     * Builds the feed from filters and an ordering, whereas getCatalogFeedPage reads pages of a
     * feed already named by catalogFeedId.
     */
    fun getCatalogFeed(
        siteId: Int,
        userId: String,
        filters: ODataFilters,
        orderBy: ODataOrderBy,
        skip: Int,
        top: Int,
        listener: Response.Listener<CatalogFeedResponse?>,
        errorListener: Response.ErrorListener?
    ): ApiRequest<CatalogFeedResponse?>

    /**
     * The listener gets a nullable Boolean, so null has to be handled apart from true and false.
     */
    fun checkPaymentIntent(
        siteID: Int,
        paymentIntentId: String,
        listener: Response.Listener<Boolean?>,
        errorListener: Response.ErrorListener?
    ): ApiRequest<Boolean>

    /**
     * Applies a discount already in the cart (a promotion code) by its id.
     */
    fun applyPromotion(
        siteId: Int,
        clientId: String,
        discountItemId: String,
        successListener: Response.Listener<CartDiscountItem>,
        failureListener: Response.ErrorListener
    ): ApiRequest<CartDiscountItem>

    /**
     * Unlike most calls here, this one needs a non-null error listener; the reply is a plain
     * HttpResponseMessage.
     */
    fun cancelPaymentIntent(
        siteId: Int,
        paymentIntentId: String,
        listener: Response.Listener<HttpResponseMessage>,
        errorListener: Response.ErrorListener
    ): ApiRequest<HttpResponseMessage>

    /**
     * Turns a PaymentMethod into a CartPaymentItem, which is the type that updateCartPaymentItem
     * accepts.
     */
    fun addPaymentMethodToCart(
        siteID: Int,
        userId: String,
        paymentMethod: PaymentMethod,
        listener: Response.Listener<CartPaymentItem>,
        errorListener: Response.ErrorListener?
    ): ApiRequest<CartPaymentItem>


    fun removeCartPaymentItem(
        siteID: Int,
        userId: String,
        cartPaymentItemId: String,
        listener: Response.Listener<HttpResponseMessage>,
        errorListener: Response.ErrorListener?
    ): ApiRequest<HttpResponseMessage>


    /**
     * The abandon reason is optional, and, as with getCart, userId comes last, after the
     * listeners.
     */
    fun abandonCart(
        siteID: Int,
        cartAbandonReason: CartAbandonReason?,
        listener: Response.Listener<HttpResponseMessage>,
        errorListener: Response.ErrorListener?,
        userId: String
    ): ApiRequest<HttpResponseMessage>

    fun addCatalogItemToCart(
        siteID: Int,
        userId: String,
        catalogItem: CatalogItem,
        listener: Response.Listener<CartItem>?,
        errorListener: Response.ErrorListener?
    ): ApiRequest<CartItem>

    /**
     * Both listeners are required here, and the outcome is reported only as an
     * HttpResponseMessage.
     */
    fun consumerCheckout(
        siteID: Int,
        userId: String,
        checkoutRequest: ConsumerCheckoutRequest,
        listener: Response.Listener<HttpResponseMessage>,
        errorListener: Response.ErrorListener
    ): ApiRequest<HttpResponseMessage>

    /**
     * The type is a plain String, so nothing at compile time limits its value; both listeners are
     * required.
     */
    fun createStripePayment(
        siteID: Int,
        userId: String,
        type: String,
        intentRequestBody: IntentRequestBody,
        listener: Response.Listener<StripeUIPayment>,
        errorListener: Response.ErrorListener
    ): ApiRequest<StripeUIPayment>

    /**
     * Unlike addPaymentMethodToCart, this takes no userId and returns a PaymentMethod rather than
     * a cart item.
     */
    fun addCreditCardPayment(
        siteID: Int,
        creditCardInfo: ConnectCreditCardPaymentAddRequest,
        listener: Response.Listener<PaymentMethod>,
        errorListener: Response.ErrorListener
    ): ApiRequest<PaymentMethod>
}
