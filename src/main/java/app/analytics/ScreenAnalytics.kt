package app.analytics

import android.util.Log

/**
 * Records the app's analytics events. No analytics service is reached from this build: each
 * event is written to the log under the tag "Analytics".
 */
object ScreenAnalytics {
    private const val TAG = "Analytics"

    fun trackEvent(event: String, element: String, screen: String) {
        Log.i(TAG, "event=$event element=$element screen=$screen")
    }

    fun trackWebLinkOpened(url: String) {
        trackEvent("Web Link Opened", AnalyticsConfig.ElementNames.webLink, url)
    }
}
