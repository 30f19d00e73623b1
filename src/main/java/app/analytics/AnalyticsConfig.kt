/*
 * Collects the app's fixed analytics vocabulary in one singleton: screen ids, event property keys,
 * event names, element names, action names and screen views. Each value is built through the
 * tracking library's factories (ScreenId.of, EventProperty.Key, EventName.of, ElementName.of,
 * ActionName.of). Nested objects group the values by kind, so a caller picks each kind from its
 * own namespace. Nothing here sends events; the code only supplies values. ScreenView is the one
 * type with logic: it pairs an event name with a screen that is either given or derived from the
 * name.
 */
package app.analytics

import java.util.Locale

import tracking.ActionName
import tracking.ElementName
import tracking.EventName
import tracking.EventProperty
import tracking.ScreenId
import tracking.ScreenName

/**
 * Holds no mutable state: every member is a val or a function that returns a value. Each nested
 * object is a Kotlin singleton whose vals are computed once, when that object is first accessed.
 */
object AnalyticsConfig {
    /**
     * Lives at the top level rather than in EventParams, so callers reach it as
     * AnalyticsConfig.appRegionKey.
     */
    val appRegionKey = EventProperty.Key("appRegion")

    /**
     * A function rather than a val, so EventName.of runs again on every call instead of once at
     * initialization.
     */
    fun notificationReminderEvent() = EventName.of("Notification Reminder")
    /**
     * Screen ids as lowercase slugs joined by hyphens, each created once when ScreenIds is first
     * touched.
     */
    object ScreenIds {
        // Returns the object itself on every read, giving callers a property path to the
        // singleton.
        val instance: ScreenIds get() = this
        val app = ScreenId.of("app")
        val appLaunch = ScreenId.of("app-launch")
        val appointmentAddOns = ScreenId.of("appointment-add-ons")
        val appointmentDetails = ScreenId.of("appointment-details")
        val appointmentSummary = ScreenId.of("appointment-summary")
        val appointmentTimes = ScreenId.of("appointment-times")
        val bottomSheet = ScreenId.of("bottom-sheet")
        val buy = ScreenId.of("buy")
        val checkInNotification = ScreenId.of("check-in-notification")
        val classBookingDrawer = ScreenId.of("class-booking-drawer")
        val classDetails = ScreenId.of("class-details")
        val classDetailsCta = ScreenId.of("class-details-cta")
        val classDetailsHeader = ScreenId.of("class-details-header")
        val deepLink = ScreenId.of("deep-link")
        val dexusAuthService = ScreenId.of("dexus-auth-service")
        val firstTime = ScreenId.of("first-time")
        val home = ScreenId.of("home")
        val list = ScreenId.of("list")
        val login = ScreenId.of("login")
        val manual = ScreenId.of("manual")
        val menu = ScreenId.of("menu")
        val milestoneDetails = ScreenId.of("milestone-details")
        val milestones = ScreenId.of("milestones")
        val more = ScreenId.of("more")
        val paymentFlow = ScreenId.of("payment-flow")
        val profile = ScreenId.of("profile")
        val recentMilestones = ScreenId.of("recent-milestones")
        val referral = ScreenId.of("referral")
        val reminder = ScreenId.of("reminder")
        val reviewNotification = ScreenId.of("review-notification")
        val schedule = ScreenId.of("schedule")
        val settings = ScreenId.of("settings")
        val socialPushNotification = ScreenId.of("social-push-notification")
        val transactionalPushNotification = ScreenId.of("transactional-push-notification")
        val video = ScreenId.of("video")

        // Returns the stored home field, so every call yields the same instance as ScreenIds.home.
        fun homeScreen() = home

        // Unlike homeScreen, this builds a new id with ScreenId.of on each call, and "book" has no
        // matching val in this object.
        fun bookScreen() = ScreenId.of("book")

        /** The region recorded when the start intent names none. */
        fun defaultRegion() = "default"
        // The slug "virtual-wellness" is not the screen segment that Screens.virtualWellness uses,
        // which is given explicitly as "video".
        val virtualWellness = ScreenId.of("virtual-wellness")
    }
    /**
     * Keys for event properties. Every key string equals its property name in camelCase except the
     * three UTM keys at the end.
     */
    object EventParams {
        val instance: EventParams get() = this
        val userId = EventProperty.Key("userId")
        val isFavorite = EventProperty.Key("isFavorite")
        val cartId = EventProperty.Key("cartId")
        val cartTotal = EventProperty.Key("cartTotal")
        val studioId = EventProperty.Key("studioId")
        val notificationsMap = EventProperty.Key("notificationsMap")
        val isDependent = EventProperty.Key("isDependent")
        val isFromPollingPaymentFlow = EventProperty.Key("isFromPollingPaymentFlow")
        val paymentIntentId = EventProperty.Key("paymentIntentId")
        val intentStatus = EventProperty.Key("intentStatus")
        val step = EventProperty.Key("step")
        val isAchieved = EventProperty.Key("isAchieved")
        val errorMessage = EventProperty.Key("errorMessage")
        val serviceFeeTotalAmount = EventProperty.Key("serviceFeeTotalAmount")
        val serviceFeeMap = EventProperty.Key("serviceFeeMap")
        val numberOfPricingOptionsFetched = EventProperty.Key("numberOfPricingOptionsFetched")
        val indexOfCard = EventProperty.Key("indexOfCard")
        val maxSelectableGyms = EventProperty.Key("maxSelectableGyms")
        val totalNumberOfGyms = EventProperty.Key("totalNumberOfGyms")
        val retryCount = EventProperty.Key("retryCount")
        val result = EventProperty.Key("result")
        val locationId = EventProperty.Key("locationId")
        val contractId = EventProperty.Key("contractId")
        val isContractPurchase = EventProperty.Key("isContractPurchase")
        val numberOfGymsSelected = EventProperty.Key("numberOfGymsSelected")
        val hasPassOnFile = EventProperty.Key("hasPassOnFile")
        val paymentMethod = EventProperty.Key("paymentMethod")
        val isPricingOption = EventProperty.Key("isPricingOption")
        val isSingleSession = EventProperty.Key("isSingleSession")
        val numberOfSelectedStaff = EventProperty.Key("numberOfSelectedStaff")
        val numberOfSelectedAddOns = EventProperty.Key("numberOfSelectedAddOns")
        val serviceCategoryName = EventProperty.Key("serviceCategoryName")
        val isBookingForDependent = EventProperty.Key("isBookingForDependent")
        val isPass = EventProperty.Key("isPass")
        val nameOfCard = EventProperty.Key("nameOfCard")
        val numberOfGymsDisplayed = EventProperty.Key("numberOfGymsDisplayed")
        val gymId = EventProperty.Key("gymId")
        val numberOfBookedAddOns = EventProperty.Key("numberOfBookedAddOns")
        val recordId = EventProperty.Key("recordId")
        val itemType = EventProperty.Key("itemType")
        val notificationCategory = EventProperty.Key("notificationCategory")
        private val action = EventProperty.Key("action")
        val isBookingForGuest = EventProperty.Key("isBookingForGuest")
        val errorType = EventProperty.Key("errorType")
        val orderId = EventProperty.Key("orderId")
        val dayOfWeek = EventProperty.Key("dayOfWeek")
        val numberOfFamilyMembers = EventProperty.Key("numberOfFamilyMembers")
        val bookedFromReferral = EventProperty.Key("bookedFromReferral")
        val campaign = EventProperty.Key("campaign")
        val clientId = EventProperty.Key("clientId")
        val completionMethod = EventProperty.Key("completionMethod")
        val country = EventProperty.Key("country")
        val isLocationUsageAuthorized = EventProperty.Key("isLocationUsageAuthorized")
        val isNotesSubmitted = EventProperty.Key("isNotesSubmitted")
        val numberOfFavorites = EventProperty.Key("numberOfFavorites")
        val isAllStaff = EventProperty.Key("isAllStaff")
        val isNewAchievement = EventProperty.Key("isNewAchievement")
        val link = EventProperty.Key("link")
        val numberOfPaymentMethods = EventProperty.Key("numberOfPaymentMethods")
        val launchMethod = EventProperty.Key("launchMethod")
        val numberOfAvailableAddOns = EventProperty.Key("numberOfAvailableAddOns")
        val numberOfAvailableStaff = EventProperty.Key("numberOfAvailableStaff")
        val numberOfItems = EventProperty.Key("numberOfItems")
        val numberOfSubscribedLocations = EventProperty.Key("numberOfSubscribedLocations")
        val preSignedUrl = EventProperty.Key("preSignedUrl")
        val referrer = EventProperty.Key("referrer")
        /**
         * Differs from paymentMethod above only by the trailing s, so the two are separate keys
         * and are recorded separately.
         */
        val paymentMethods = EventProperty.Key("paymentMethods")
        val numberOfDaysFromToday = EventProperty.Key("numberOfDaysFromToday")
        /**
         * The UTM keys are snake_case with a utm_ prefix, so the Kotlin name and the recorded key
         * differ: utmMedium records as "utm_medium". Renaming the val does not change the key.
         */
        val utmMedium = EventProperty.Key("utm_medium")
        val utmSource = EventProperty.Key("utm_source")
        /**
         * "utm_campaign" is a different key from the plain "campaign" key above.
         */
        val utmCampaign = EventProperty.Key("utm_campaign")
    }
    /**
     * Human-readable event names with spaces and mixed case. The strings go to EventName.of
     * exactly as written, so their casing is part of each name.
     */
    object EventLabels {
        val instance: EventLabels get() = this

        val addToCalendar = EventName.of("Add to calendar")
        val appInstall = EventName.of("App Install")
        val appLaunch = EventName.of("App Launch")
        val appointmentAddOns = EventName.of("Appointment Add-ons")
        val authorization = EventName.of("Authorization")
        val bookAnotherClass = EventName.of("Book Another Class")
        val bookAppointment = EventName.of("Book Appointment")
        val bookClass = EventName.of("Book Class")
        val cancelAppointment = EventName.of("Cancel Appointment")
        val cancelClass = EventName.of("Cancel Class")
        val cart = EventName.of("Cart")
        val cartCompleteButton = EventName.of("Cart Complete Button")
        val checkinClientToClass = EventName.of("Checkin Client to Class")
        val classBookingDrawer = EventName.of("Class Booking Drawer")
        val editClientProfile = EventName.of("Edit Client Profile")
        val error = EventName.of("Error")
        val ftcAuditLog = EventName.of("FTCAuditLog")
        val selectFamilyMember = EventName.of("Select Family Member")
        val favoriteLocation = EventName.of("Favorite Location")
        val filterStaff = EventName.of("Filter Staff")
        val googlePayBrowserUnavailable = EventName.of("GooglePay Browser Unavailable")
        val googlePayCustomTabUnavailable = EventName.of("GooglePay Custom Tab Unavailable")
        val googlePayPaymentStatus = EventName.of("GooglePay Payment Status")
        val googlePayUrlLaunch = EventName.of("GooglePay URL Launch")
        val locationSearchResult = EventName.of("Location Search Result")
        val requestAppointment = EventName.of("Request Appointment")
        val savingNotificationsPreferences = EventName.of("Saving Notifications Preferences")
        /**
         * Lowercase "payment method" here, while most labels capitalize each word; the string must
         * be kept as is to stay the same event.
         */
        val selectPaymentMethod = EventName.of("Select payment method")
        val selectLocation = EventName.of("Select Location")
        val switchLocationsToBook = EventName.of("Switch Locations to Book")
        val selectMultiLocation = EventName.of("Select Multi-Location")
        val selectDate = EventName.of("Select Date")
        val selectPassPricingOption = EventName.of("Select Pass Pricing Option")
        val shareMilestone = EventName.of("Share Milestone")
        val shareVisit = EventName.of("Share Visit")
        /**
         * These two names are single tokens without spaces, unlike the labels above, and are kept
         * exactly as given.
         */
        val stripePollingTask = EventName.of("StripePollingTask")
        val stripeWebViewCheckout = EventName.of("StripeWebViewCheckout")
        val useCurrentLocation = EventName.of("Use Current Location")

    }
    /**
     * Element names as hyphenated lowercase slugs. Several mirror a label in EventLabels, for
     * example "Share Visit" and "share-visit", but the two are different values of different
     * types.
     */
    object ElementNames {
        val instance: ElementNames get() = this
        val appInstall = ElementName.of("app-install")
        val addToCalendar = ElementName.of("add-to-calendar")
        val appLaunch = ElementName.of("app-launch")
        val appointmentAddOns = ElementName.of("appointment-add-ons")
        val authorization = ElementName.of("authorization")
        val cartCheckout = ElementName.of("cart-checkout")
        val classBooking = ElementName.of("class-booking")
        val filterStaff = ElementName.of("filter-staff")
        val video = ElementName.of("video")
        val selectDate = ElementName.of("select-date")
        private val selectPaymentMethod = EventName.of("Select payment method")
        val selectLocation = ElementName.of("select-location")
        val selectMultiLocation = ElementName.of("select-multi-location")
        val waitlistBooking = ElementName.of("waitlist-booking")
        val selectPricingOption = ElementName.of("select-pricing-option")
        val shareMilestone = ElementName.of("share-milestone")
        val shareVisit = ElementName.of("share-visit")
        val webLink = ElementName.of("web-link")
        val milestones = ElementName.of("milestones")
        val appointmentBooking = ElementName.of("appointment-booking")
        val familyAccounts = ElementName.of("family-accounts")
        val clientProfile = ElementName.of("client-profile")
        val notifications = ElementName.of("notifications")
        val tabNavigation = ElementName.of("tab-navigation")
        val refreshTokenDelegation = ElementName.of("refresh-token-delegation")
        val notificationsRequest = ElementName.of("notifications-request")
        val promo = ElementName.of("promo")
        val more = ElementName.of("more")
        val staffDetail = ElementName.of("staff-detail")

        /**
         * Built on each call rather than stored, like notificationReminderEvent at the top level.
         */
        fun notificationReminderElement() = ElementName.of("notification-reminder")

    }
    /**
     * Action names as hyphenated lowercase slugs built with ActionName.of.
     */
    object ActionEvents {
        val instance: ActionEvents get() = this
        val tap = ActionName.of("tap")
        val back = ActionName.of("back")
        val book = ActionName.of("book")
        val request = ActionName.of("request")
        val favorite = ActionName.of("favorite")
        val unfavorite = ActionName.of("unfavorite")
        val confirm = ActionName.of("confirm")
        val cancel = ActionName.of("cancel")
        val lateCancel = ActionName.of("late-cancel")
        /**
         * Named continueAction because continue is a hard keyword in Kotlin; the recorded action
         * string is still "continue".
         */
        val continueAction = ActionName.of("continue")
        val seeMore = ActionName.of("see-more")
        val select = ActionName.of("select")
        val cartCheckout = ActionName.of("cart-checkout")
        val requestAccessToken = ActionName.of("request-access-token")
        val removeAccessToken = ActionName.of("remove-access-token")
        val useAccessToken = ActionName.of("use-access-token")
        val useRefreshToken = ActionName.of("use-refresh-token")
        val fetchPresignedUrl = ActionName.of("fetch-presigned-url")
        val tokenDelegation = ActionName.of("token-delegation")
        val longPress = ActionName.of("long-press")
        val captureScreenshot = ActionName.of("capture-screenshot")
        val uploadScreenshotsArchive = ActionName.of("upload-screenshots-archive")
        val generateArchive = ActionName.of("generate-archive")
        val confirmContractStatus = ActionName.of("confirm-contract-status")
        val save = ActionName.of("save")
        val addGuest = ActionName.of("add-guest")
        val useMyLocation = ActionName.of("use-my-location")
        val selectSearchResult = ActionName.of("select-search-result")
    }

    /**
     * Pairs an event name with a screen name. The constructor is private, so instances come only
     * from the companion's create or fromName, which pass both strings through the tracking
     * factories first. As a data class, equality and hashCode compare both fields. For example,
     * selectLocationListView and selectLocationQuickView share the name "Select Location" but are
     * unequal because their screens differ.
     */
    data class ScreenView private constructor(val name: String, val screen: String) {
        /**
         * Replaces the data class default so that each field is shown through its describe
         * function instead of being printed raw.
         */
        override fun toString(): String {
            return "ScreenView(name=" + EventName.describe(name) + ", screen=" + ScreenName.describe(screen) + ")"
        }

        /**
         * A named companion, so callers may write either ScreenView.create(...) or
         * ScreenView.ScreenViewFactory.create(...).
         */
        companion object ScreenViewFactory {
            /**
             * Uses the screen string as given, for views whose screen is not the slug of their
             * name. For example, create("Cart", "cart-checkout") keeps "cart-checkout", where
             * fromName("Cart") would derive "cart".
             */
            fun create(name: String, screen: String): ScreenView {
                return ScreenView(EventName.of(name), ScreenName.of(screen))
            }

            /**
             * Derives the screen from the name in three steps. First it lowercases under
             * Locale.ROOT, so the result does not depend on the device locale (a Turkish locale
             * would otherwise turn "I" into a dotless i). Then it trims, then it replaces every
             * space with a hyphen: "Google Pay checkout screen" becomes
             * "google-pay-checkout-screen". Only the screen is normalized; the name reaches
             * EventName.of unchanged. Each space maps to one hyphen, so two spaces give two
             * hyphens, and tabs are left in place.
             */
            fun fromName(name: String): ScreenView {
                return ScreenView(
                    EventName.of(name),
                    ScreenName.of(name.lowercase(Locale.ROOT).trim().replace(" ", "-"))
                )
            }
        }
    }

    /**
     * Screen views, built once when Screens is first accessed. Entries made with create set their
     * screen explicitly. In several of them, such as menu, dialog and appLaunch, that screen
     * equals what fromName would derive.
     */
    object Screens {
        val instance: Screens get() = this
        val dismiss = ScreenView.fromName("Dismiss")
        /**
         * The screen "cart-checkout" matches the cart-checkout element and action strings rather
         * than the derived slug "cart".
         */
        val cart = ScreenView.create("Cart", "cart-checkout")
        val menu = ScreenView.create("Menu", "menu")
        val googlePayCheckoutScreen = ScreenView.fromName("Google Pay checkout screen")
        val stripeWebCheckoutScreen = ScreenView.fromName("Stripe web checkout screen")
        val okayAllow = ScreenView.fromName("Okay Allow")
        val home = ScreenView.fromName("Home")
        /**
         * The list, quick and map Select Location views share one event name and differ only by
         * screen.
         */
        val selectLocationListView = ScreenView.create("Select Location", "list-view")
        val selectLocationQuickView = ScreenView.create("Select Location", "quick-view")
        val selectMultiLocation = ScreenView.create("Select Multi-Location", "multi-location-view")
        val locationSearch = ScreenView.create("Location Search", "search")
        val horizontalCalendar = ScreenView.fromName("Horizontal Calendar")
        val switchLocationsToBook = ScreenView.create("Switch Locations to Book", "switch-locations-and-book")
        val virtualWellness = ScreenView.create("Virtual Wellness", "video")
        val signIn = ScreenView.fromName("Sign in")
        val signOut = ScreenView.fromName("Sign out")
        val createAccount = ScreenView.fromName("Create Account")
        val dialog = ScreenView.create("Dialog", "dialog")
        val classBookingDrawer = ScreenView.fromName("Class Booking Drawer")
        val contactUs = ScreenView.fromName("Contact Us")
        val helpCenter = ScreenView.fromName("Help Center")
        val giveUsFeedback = ScreenView.fromName("Give Us Feedback")
        val recentNotifications = ScreenView.fromName("Recent Notifications")
        val notificationsPreferences = ScreenView.fromName("Notifications Preferences")
        val notificationsLocations = ScreenView.fromName("Notifications Locations")
        val notificationsRequestReminder = ScreenView.create("Notifications Request Reminder", "reminder")
        val notificationsRequestFirstTime = ScreenView.create("Notifications Request First Time", "first-time")
        val reviews = ScreenView.fromName("Reviews")
        val perkville = ScreenView.fromName("Perkville")
        val milestones = ScreenView.fromName("Milestones")
        val milestoneDetails = ScreenView.fromName("Milestone Details")
        val schedule = ScreenView.fromName("Schedule")
        val appLaunch = ScreenView.create("App Launch", "app-launch")
        val bottomSheet = ScreenView.create("Bottom Sheet", "bottom-sheet")
        val login = ScreenView.fromName("Login")
        val callButton = ScreenView.fromName("Call button")
        val videoDetail = ScreenView.fromName("Video Detail")
        val goToWeek = ScreenView.fromName("Go To Week")
        val goToDate = ScreenView.fromName("Go To Date")
        val clientIdCard = ScreenView.fromName("Client Id Card")
        val classDetails = ScreenView.create("Class Details", "class-details")
        val bookAnotherClass = ScreenView.fromName("Book Another Class")
        /**
         * The screen "profile-edit" puts the noun first, unlike the derived slug
         * "edit-client-profile".
         */
        val editClientProfile = ScreenView.create("Edit Client Profile", "profile-edit")
        val familyAccounts = ScreenView.create("Family Accounts", "family-accounts")
        val clientProfile = ScreenView.create("Client Profile", "profile")
        val goToSettings = ScreenView.fromName("Go to settings")
        /**
         * The derived screen is "appointment-bookable-times", not the "appointment-times" slug
         * held in ScreenIds.appointmentTimes.
         */
        val appointmentTimes = ScreenView.fromName("Appointment Bookable Times")
        val staffDetail = ScreenView.fromName("Staff Detail")
        val appointmentSummary = ScreenView.fromName("Appointment Summary")
        val promo = ScreenView.fromName("Promo")
        val promoCaption = ScreenView.fromName("Promo Caption")
        /**
         * Its screen "promo" equals the one the promo entry derives from "Promo", but the names
         * differ, so the two views are unequal.
         */
        val promoLongPress = ScreenView.create("Promo Long Press", "promo")
        val promoLink = ScreenView.fromName("Promo Link")
        val more = ScreenView.fromName("More")
        val settings = ScreenView.fromName("Settings")
        val webLink = ScreenView.create("Web Link", "web-link")
        val selectLocationMapView = ScreenView.create("Select Location", "map-view")
        val selectPricingOption = ScreenView.fromName("Select Pricing Option")
        val appointmentDetails = ScreenView.fromName("Appointment Details")
        /**
         * The hyphen in "Add-ons" survives lowercasing, which gives "appointment-add-ons", the
         * same string as ScreenIds.appointmentAddOns and ElementNames.appointmentAddOns.
         */
        val appointmentAddOns = ScreenView.fromName("Appointment Add-ons")
        val selectPassPricingOption = ScreenView.fromName("Select Pass Pricing Option")
        val appointmentServiceBottomSheet = ScreenView.fromName("Appointment Service Bottom Sheet")
        val buy = ScreenView.fromName("Buy")
        /**
         * Derives the screen "app", the same string as ScreenIds.app.
         */
        val app = ScreenView.fromName("App")

    }

    /** Attribute keys of the booking events. */
    object AttributeKeys {
        /**
         * Kept apart from EventParams, so this key is reached as AttributeKeys.isClassPack.
         */
        val isClassPack = EventProperty.Key("isClassPack")
    }

}
