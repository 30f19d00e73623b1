/*
 * Builds checkout analytics events for one cart service. Each track method passes fixed screen and
 * label strings to ScreenAnalytics, along with a property map from params. That map joins the
 * screen's site, location, item type, locale tag and service name with the cart id and total,
 * which the subclass takes from its own cart response type. The setters update those values after
 * construction, so later events carry the new ones. The ConsPlat subclass reads the cart through
 * toCartV2, and the connect subclass casts the response to ConnectCartResponse.
 */
package com.weldaza.fma.feature.checkout.interfaces

import tracking.EventProperty
import app.analytics.ScreenAnalytics
import app.cart.model.CartState
import app.cart.model.toCartV2
import com.weldaza.fma.core.feature.analytics.BreadCrumbErrorTypes
import com.weldaza.fma.feature.checkout.CartServiceType
import tracking.CheckoutEventType
import java.util.Locale

/**
 * What the checkout screen reports of a purchase to analytics: opened, pay tapped, the payment
 * method, checkout started / succeeded / failed / cancelled, and breadcrumbs. The site, location,
 * item type and locale are the ones the screen was opened for.
 */
abstract class CheckoutCallbacks(
    private var locale: Locale?,
    private var locationId: Int?,
    private var itemType: String?,
    private var siteId: Int?
) {
    /**
     * Its name is sent as the cartService property on every event.
     */
    abstract val serviceType: CartServiceType

    fun setLocale(locale: Locale?) { this.locale = locale }
    fun setLocationId(locationId: Int?) { this.locationId = locationId }
    fun setItemType(itemType: String?) { this.itemType = itemType }
    fun setSiteId(siteId: Int?) { this.siteId = siteId }

    /** The cart's own values an event carries (its id and total). */
    protected abstract fun cartValues(response: CartState.CartResponseType?): Map<String, Any?>

    /**
     * The maps are joined with +, where a later key replaces an earlier one, so extra overrides
     * cartValues and both override the screen values. Null values are kept as entries, not
     * dropped. Every key is then wrapped in EventProperty.Key.
     */
    private fun params(response: CartState.CartResponseType?, extra: Map<String, Any?> = emptyMap()): Map<EventProperty, Any?> =
        (mapOf("siteId" to siteId, "locationId" to locationId, "itemType" to itemType,
            "locale" to locale?.toLanguageTag(), "cartService" to serviceType.name) + cartValues(response) + extra)
            .mapKeys { EventProperty.Key(it.key) }

    fun trackCheckoutOpened(response: CartState.CartResponseType?) =
        ScreenAnalytics.logEvent("Checkout", "Checkout", "Checkout", "Checkout", "opened", "", params(response))

    fun trackPayClicked(response: CartState.CartResponseType?) =
        ScreenAnalytics.logEvent("Pay", "Pay", "Checkout", "Checkout", "tap", "", params(response))

    fun trackPaymentMethod(response: CartState.CartResponseType?, paymentText: String, paymentType: CheckoutEventType) =
        ScreenAnalytics.logEvent("Payment Method", paymentText, "Checkout", "Checkout", "payment", paymentType.value, params(response))

    /**
     * serverErrorRawResponse is sent as the error property. When it is not given, the event still
     * carries an error entry with a null value.
     */
    fun trackCheckout(
        checkoutType: CheckoutEventType,
        response: CartState.CartResponseType?,
        serverErrorRawResponse: String? = null
    ) = ScreenAnalytics.logCheckout("Checkout", "Checkout", "Checkout", "Checkout", "checkout", checkoutType.value,
        params(response, mapOf("error" to serverErrorRawResponse)))

    fun logBreadCrumb(cartResponse: CartState.CartResponseType?, breadCrumbErrorTypes: BreadCrumbErrorTypes) =
        ScreenAnalytics.logCheckoutError(breadCrumbErrorTypes.value, "Checkout", "Checkout", params(cartResponse))
}

class ConsPlatCheckoutCallbacks(locale: Locale?, locationId: Int?, itemType: String?, siteId: Int?) :
    CheckoutCallbacks(locale, locationId, itemType, siteId) {
    override val serviceType = CartServiceType.CONS_PLAT

    /**
     * A null response, or one that toCartV2 cannot turn into a cart, still yields cartId and
     * total, both null, because let runs on the nullable result.
     */
    override fun cartValues(response: CartState.CartResponseType?): Map<String, Any?> =
        response?.toCartV2().let { mapOf("cartId" to it?.id, "total" to it?.totals?.total) }
}

class ConnectCheckoutCallbacks(locale: Locale?, locationId: Int?, itemType: String?, siteId: Int?) :
    CheckoutCallbacks(locale, locationId, itemType, siteId) {
    override val serviceType = CartServiceType.CONNECT

    /**
     * A response that is not a ConnectCartResponse, such as an error, gives a null cartId and
     * total instead of failing the cast.
     */
    override fun cartValues(response: CartState.CartResponseType?): Map<String, Any?> =
        (response as? CartState.ConnectCartResponse)?.cart.let { mapOf("cartId" to it?.id, "total" to it?.total) }
}
