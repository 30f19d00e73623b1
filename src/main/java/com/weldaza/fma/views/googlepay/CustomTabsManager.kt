package com.weldaza.fma.views.googlepay

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import logging.Logger

/**
 * Manages Custom Tabs and browser launching logic for Google Pay flows.
 * 
 * Responsibilities:
 * - Unbind from CustomTabsService
 * - Build Custom Tab intents with proper flags
 * - Check for Custom Tabs service availability
 * - Provide fallback browser launch if Custom Tabs unavailable
 */
class CustomTabsManager(
    private val context: Context,
) {
    /**
     * Stays null unless a session is stored here; CustomTabsIntent.Builder accepts a null session.
     */
    private var customTabsSession: androidx.browser.customtabs.CustomTabsSession? = null
    private var customTabsConnection: androidx.browser.customtabs.CustomTabsServiceConnection? = null

    private fun logMessage(message: String) {
        Logger.tag("CustomTabsManager").log(message)
    }

    /**
     * Builds a Custom Tab intent with the given URL.
     * 
     * @param url The URL to open in the Custom Tab
     * @return Built Intent ready to launch, or null if build fails
     */
    fun buildCustomTabIntent(url: Uri): Intent? {
        // Any exception while building is logged and returned as null, so callers need a fallback
        // such as launchBrowser.
        return runCatching {
            // Build Custom Tab with configured session
            val customTabsIntent = CustomTabsIntent.Builder(customTabsSession)
                .setShowTitle(true)
                .setUrlBarHidingEnabled(true)
                .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                .build()

            val intent = customTabsIntent.intent.apply {
                data = url
                // Reuse the top instance and keep the tab out of recents
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // With CLEAR_TOP, an existing instance on top receives the new intent instead of
                // being recreated.
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            }

            logMessage("Custom Tab intent built successfully")
            intent
        }.getOrElse {
            logMessage("Failed to build Custom Tab intent: ${it.message}")
            null
        }
    }

    /**
     * Checks if the given URL can be opened by any activity.
     * Used for fallback scenarios when Custom Tabs aren't available.
     * 
     * @param uri The URI to check
     * @return true if an activity can handle this URI
     */
    fun canResolveUri(uri: Uri): Boolean {
        return runCatching {
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
            }
            // A null from resolveActivity means no activity handles the URI; any thrown exception
            // also yields false.
            intent.resolveActivity(context.packageManager) != null
        }.getOrElse {
            false
        }
    }

    /**
     * Checks if Custom Tabs service is available on the device.
     * Custom Tabs requires a service or will degrade to regular browser.
     * 
     * @return true if Custom Tabs service is available
     */
    fun hasCustomTabsService(): Boolean {
        return runCatching {
            // Check if any browser supports Custom Tabs service
            val packageManager = context.packageManager
            val activities = packageManager.queryIntentActivities(
                Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")),
                0,
            )

            // Only browsers that can view a plain http URL and also expose the Custom Tabs service
            // action count. The first match ends the search.
            activities.any { activityInfo ->
                val serviceIntent = Intent("android.support.customtabs.action.CustomTabsService").apply {
                    setPackage(activityInfo.activityInfo.packageName)
                }
                packageManager.resolveService(serviceIntent, 0) != null
            }
        }.getOrElse {
            false
        }
    }

    /**
     * Launches a regular browser intent as a fallback when Custom Tabs unavailable.
     * 
     * @param url The URL to open in a regular browser
     * @return true if launched successfully, false otherwise
     */
    fun launchBrowser(url: Uri): Boolean {
        // Any exception, such as no activity handling the URL, is logged and reported as false.
        return runCatching {
            val intent = Intent(Intent.ACTION_VIEW, url).apply {
                // Keep the browser out of history and recents and reuse the top instance
                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                addCategory(Intent.CATEGORY_BROWSABLE)
            }
            // The intent does not add FLAG_ACTIVITY_NEW_TASK, so a context that is not an Activity
            // may make this call throw.
            context.startActivity(intent)
            logMessage("Browser launched successfully")
            true
        }.getOrElse { error ->
            logMessage("Failed to launch browser: ${error.message}")
            false
        }
    }

    /**
     * Unbinds from CustomTabs service.
     * Safe to call even if service was never bound.
     */
    fun unbindCustomTabsService() {
        // This is a no-op when no connection is stored.
        customTabsConnection?.let { connection ->
            try {
                context.unbindService(connection)
                // The fields are cleared only after unbindService returns. If it throws, they stay
                // set, so a later call tries again.
                customTabsConnection = null
                customTabsSession = null
                logMessage("CustomTabs service unbound successfully")
            } catch (e: Exception) {
                logMessage("Failed to unbind CustomTabs service: ${e.message}")
            }
        }
    }

    companion object
}
