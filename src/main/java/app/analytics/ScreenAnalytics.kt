/*
 * Every event ends as an info line on the "Analytics" logger tag. trackEvent and trackScreen write
 * their own short lines, trackWebLinkOpened goes through trackEvent, and cartParams only builds a
 * map. All remaining methods funnel into logEvent, which prints the label, element, screen type,
 * location, action, status and parameters. The wrappers differ only in which slots they fill with
 * fixed words such as "view", "click", "action" or "error", and in which EventProperty keys they
 * put in the map. No state is kept between calls, so the methods can be called in any order.
 */
package app.analytics

import com.galrelor.android.api.sales.model.pos.cart.Cart
import com.galrelor.lumber.breadcrumb.NewRelicLog
import logging.Logger
import tracking.EventProperty
import java.util.Locale

/**
 * Records the app's analytics events. No analytics service is reached from this build: each
 * event is written to the app log with its parameters.
 */
object ScreenAnalytics {

    /**
     * Writes "event [element/screen]", e.g. trackEvent("Tap", "button", "Home") logs "Tap
     * [button/Home]". It bypasses logEvent, so no parameters appear.
     */
    fun trackEvent(event: String, element: String, screen: String) {
        Logger.tag("Analytics").info("$event [$element/$screen]")
    }

    /**
     * Writes the screen event name, the screen id in brackets, then the action event name and the
     * status. For example, ("shown", "home_1", "Home", "open") logs "Home [home_1] open shown".
     */
    fun trackScreen(status: String, screenId: String, screenEventName: String, actionEventName: String) {
        Logger.tag("Analytics").info("$screenEventName [$screenId] $actionEventName $status")
    }

    /**
     * The URL is passed as the screen part, so it appears after the web link element name inside
     * the brackets.
     */
    fun trackWebLinkOpened(url: String) {
        trackEvent("Web Link Opened", AnalyticsConfig.ElementNames.webLink, url)
    }

    /**
     * Builds the cart's id, the site id, the item count and the total without logging anything.
     * itemCount is null when the cart has no item list. The total is formatted with two decimals
     * in the given locale, e.g. 12.5 gives "12.50" in an English locale and "12,50" in a German
     * one. The map is mutable, so callers can add their own parameters before passing it to a
     * logging method.
     */
    fun cartParams(cart: Cart, siteId: Int?, locale: Locale = Locale.getDefault()): MutableMap<EventProperty, Any?> =
        mutableMapOf(
            EventProperty.Key("cartId") to cart.id,
            EventProperty.Key("siteId") to siteId,
            EventProperty.Key("itemCount") to cart.items?.size,
            EventProperty.Key("total") to String.format(locale, "%.2f", cart.total),
        )

    /**
     * Prints one line in the form "label [element/screenType/location] action status {params}".
     * Action and status are printed even when empty, so an empty slot leaves an extra space
     * instead of being dropped.
     */
    fun logEvent(
        label: String,
        elementName: String,
        screenType: String,
        location: String,
        action: String,
        status: String,
        eventParams: Map<out EventProperty, Any?>,
    ) {
        // Every key must be an EventProperty.Key, since the cast is how its name is read. Values
        // pass through string templates, so a null prints as "null", e.g. {cartId=7, siteId=null}.
        val params = eventParams.entries.joinToString { (key, value) -> "${(key as EventProperty.Key).name}=$value" }
        // Parameters are joined with ", " inside braces. For example, label "Pay", element "cart",
        // screen "Checkout", location "summary", action "click", an empty status and total=9.99
        // give "Pay [cart/Checkout/summary] click  {total=9.99}", with two spaces where the status
        // would be.
        Logger.tag("Analytics").info("$label [$elementName/$screenType/$location] $action $status {$params}")
    }

    /**
     * Checkout events take exactly the logEvent path, so their lines look the same as any other
     * event's.
     */
    fun logCheckout(
        label: String,
        elementName: String,
        screenType: String,
        location: String,
        action: String,
        status: String,
        eventParams: Map<out EventProperty, Any?>,
    ) = logEvent(label, elementName, screenType, location, action, status, eventParams)

    /**
     * The screen view's name becomes the label and its screen becomes the location, with action
     * "view" and an empty status; the screenType argument fills the screen-type slot.
     */
    fun logCartEvent(
        screenName: AnalyticsConfig.ScreenView,
        elementName: String,
        screenType: String,
        eventParams: Map<out EventProperty, Any?>,
    ) = logEvent(screenName.name, elementName, screenType, screenName.screen, "view", "", eventParams)

    /**
     * Logs with an empty status, so only the action follows the bracketed part.
     */
    fun logCartSummary(
        label: String,
        elementName: String,
        screenType: String,
        location: String,
        action: String,
        eventParams: Map<out EventProperty, Any?>,
    ) = logEvent(label, elementName, screenType, location, action, "", eventParams)

    /**
     * Every checkout error uses the fixed label "Checkout Error", action "error" and status
     * "Failure"; callers supply only the element, screen type, location and parameters.
     */
    fun logCheckoutError(
        elementName: String,
        screenType: String,
        location: String,
        eventParams: Map<out EventProperty, Any?>,
    ) = logEvent("Checkout Error", elementName, screenType, location, "error", "Failure", eventParams)

    /**
     * The action argument becomes the label and the breadcrumb type's name fills the screen-type
     * slot, while the event argument fills the action slot. The four counts become parameters,
     * e.g. selectedLocationCount=3, selectionLimit=5, totalLocationCount=10.
     */
    fun logScreenEvent(
        action: String,
        breadcrumbType: NewRelicLog.BreadcrumbType,
        screenId: String,
        screenName: AnalyticsConfig.ScreenView,
        event: String,
        totalSelectedLocationCount: Int,
        selectedLocationCount: Int,
        selectionLimit: Int,
        totalLocationCount: Int,
    ) = logEvent(
        action, screenName.name, breadcrumbType.name, screenId, event, "",
        mapOf(
            EventProperty.Key("totalSelectedLocationCount") to totalSelectedLocationCount,
            EventProperty.Key("selectedLocationCount") to selectedLocationCount,
            EventProperty.Key("selectionLimit") to selectionLimit,
            EventProperty.Key("totalLocationCount") to totalLocationCount,
        ),
    )

    /** A step of a feature (the location picker's selection), with its outcome and list counts. */
    fun logBreadcrumb(
        label: String,
        type: NewRelicLog.BreadcrumbType,
        region: String,
        screenView: AnalyticsConfig.ScreenView,
        eventAction: String,
        actionStatus: String,
        error: String?,
        isFavorite: Boolean,
        locationCount: Int,
        listResults: Int,
        permission: Boolean,
    ) = logEvent(
        label, screenView.name, type.name, region, eventAction, actionStatus,
        mapOf(
            EventProperty.Key("error") to error,
            EventProperty.Key("isFavorite") to isFavorite,
            EventProperty.Key("locationCount") to locationCount,
            EventProperty.Key("listResults") to listResults,
            EventProperty.Key("permission") to permission,
        ),
    )

    /** An interaction with the location search, with the list counts. */
    fun logInteraction(
        label: String,
        type: NewRelicLog.BreadcrumbType,
        region: String,
        screenView: AnalyticsConfig.ScreenView,
        eventAction: String,
        locationCount: Int,
        listResults: Int,
        permission: Boolean,
    ) = logEvent(
        label, screenView.name, type.name, region, eventAction, "",
        mapOf(
            EventProperty.Key("locationCount") to locationCount,
            EventProperty.Key("listResults") to listResults,
            EventProperty.Key("permission") to permission,
        ),
    )

    /** The booking options sheet was shown, with whether a pass is on file and the pass is a class pack. */
    fun trackClassBookingOptions(
        screenName: AnalyticsConfig.ScreenView,
        elementName: String,
        region: String,
        attributes: Map<out EventProperty, Any?>,
    ) = trackScreenView(screenName, elementName, region, attributes)

    /** An appointment's cancellation was requested, succeeded or failed. */
    fun logAppointmentCancel(
        label: String,
        breadcrumbType: NewRelicLog.BreadcrumbType,
        sourceScreenId: String,
        sourceScreen: AnalyticsConfig.ScreenView,
        cancelSubCategory: String,
        status: String,
        message: String?,
        category2: Int,
        scheduledDateTime: String,
        clientId: String?,
        isBringClient: Boolean,
        duration: Long?,
        classCategory: String?,
    ) = logEvent(
        label, AnalyticsConfig.ScreenIds.appointmentDetails, sourceScreen.screen, sourceScreenId, cancelSubCategory, status,
        mapOf(
            EventProperty.Key("breadcrumbType") to breadcrumbType, EventProperty.Key("message") to message,
            EventProperty.Key("category2") to category2, EventProperty.Key("scheduledDateTime") to scheduledDateTime,
            EventProperty.Key("clientId") to clientId, EventProperty.Key("isBringClient") to isBringClient,
            EventProperty.Key("duration") to duration, EventProperty.Key("classCategory") to classCategory,
        ),
    )

    /** A class booking's cancellation (or leaving its waitlist) was requested, succeeded or failed. */
    fun logClassCancel(
        label: String,
        breadcrumbType: NewRelicLog.BreadcrumbType,
        elementName: String,
        sourceScreenId: String,
        sourceScreen: AnalyticsConfig.ScreenView,
        cancelSubCategory: String,
        status: String,
        message: String?,
        category2: Int,
        scheduledDateTime: String,
        clientId: String?,
        isVirtual: Boolean,
        isBringClient: Boolean,
        isEnrollment: Boolean,
        duration: Long?,
    ) = logEvent(
        label, elementName, sourceScreen.screen, sourceScreenId, cancelSubCategory, status,
        mapOf(
            EventProperty.Key("breadcrumbType") to breadcrumbType, EventProperty.Key("message") to message,
            EventProperty.Key("category2") to category2, EventProperty.Key("scheduledDateTime") to scheduledDateTime,
            EventProperty.Key("clientId") to clientId, EventProperty.Key("isVirtual") to isVirtual,
            EventProperty.Key("isBringClient") to isBringClient, EventProperty.Key("isEnrollment") to isEnrollment,
            EventProperty.Key("duration") to duration,
        ),
    )

    /** The location quick picker was shown, with the locations it lists and how they are sorted. */
    fun trackSimpleQuickPickerScreenView(
        clickMethod: String,
        breadcrumb: NewRelicLog.BreadcrumbType,
        mainScreenName: String,
        screenName: AnalyticsConfig.ScreenView,
        totalLocationCount: Int,
        selectedSortingType: String,
        isPermissionAllowed: Boolean?,
    ) = logEvent(
        clickMethod, screenName.name, breadcrumb.name, mainScreenName, "view", "",
        mapOf(
            EventProperty.Key("totalLocationCount") to totalLocationCount,
            EventProperty.Key("selectedSortingType") to selectedSortingType,
            EventProperty.Key("permission") to isPermissionAllowed,
        ),
    )

    /** The multi-location selector was shown, with how many locations are selected (-1 before they load). */
    fun trackMultiLocationScreenView(
        clickMethod: String,
        breadcrumb: NewRelicLog.BreadcrumbType,
        mainScreenName: String,
        screenName: AnalyticsConfig.ScreenView,
        selectedLocationCount: Int,
        selectedSortingType: String,
        isPermissionAllowed: Boolean?,
    ) = logEvent(
        clickMethod, screenName.name, breadcrumb.name, mainScreenName, "view", "",
        mapOf(
            EventProperty.Key("selectedLocationCount") to selectedLocationCount,
            EventProperty.Key("selectedSortingType") to selectedSortingType,
            EventProperty.Key("permission") to isPermissionAllowed,
        ),
    )

    /** A screen was shown, with its element and screen id and the given attributes. */
    fun trackScreenView(
        screenName: AnalyticsConfig.ScreenView,
        elementName: String,
        screenId: String,
        additionalParams: Map<out EventProperty, Any?>,
    ) = logEvent(screenName.name, elementName, screenName.screen, screenId, "view", "", additionalParams)

    /** An appointment screen was shown, with its element and screen id. */
    fun trackAppointmentScreenView(screenName: AnalyticsConfig.ScreenView, elementName: String, screenId: String) =
        trackScreenView(screenName, elementName, screenId, emptyMap())

    /** An action on a screen over a cart: its item count, id and total. */
    fun trackAction(
        breadcrumbType: NewRelicLog.BreadcrumbType,
        screenId: String,
        action: String,
        itemCount: Int,
        cartId: String?,
        cartTotal: Double?,
    ) = logEvent(action, screenId, breadcrumbType.name, screenId, action, "", mapOf(
        EventProperty.Key("itemCount") to itemCount, EventProperty.Key("cartId") to cartId, EventProperty.Key("total") to cartTotal,
    ))

    /** An action taken on a screen (activityLabel) from one of its elements, with the screen's attributes. */
    fun trackAction(
        label: String,
        elementName: String,
        screenId: String,
        activityLabel: String,
        activityName: String,
        params: Map<out EventProperty, Any?>,
    ) = logEvent(label, elementName, activityLabel, screenId, activityName, "", params)

    /** What came of a user's action on a screen (activityLabel): its resolution, with the user and the attributes. */
    fun trackEvent(
        label: String,
        elementName: String,
        userId: String?,
        activityLabel: String,
        activityName: String,
        resolution: String,
        params: Map<EventProperty, Any?>,
    ) = logEvent(label, elementName, activityLabel, activityLabel, activityName, resolution, params + (EventProperty.Key("userId") to userId))

    /** An action on a screen. */
    fun trackEvent(breadcrumbType: NewRelicLog.BreadcrumbType, screenId: String, action: String) =
        logEvent(action, screenId, breadcrumbType.name, screenId, action, "", emptyMap<EventProperty, Any?>())

    /** An action on a screen's element (the class details' booking confirmation). */
    fun logAction(screenId: String, screenView: AnalyticsConfig.ScreenView) =
        logEvent(screenView.name, screenId, screenView.screen, screenId, "action", "", emptyMap<EventProperty, Any?>())

    /** A click on a screen's element. */
    fun logClick(screenId: String, screenView: AnalyticsConfig.ScreenView) =
        logEvent(screenView.name, screenId, screenView.screen, screenId, "click", "", emptyMap<EventProperty, Any?>())
}
