package com.weldaza.fma.model

/**
 * A site's locale, currency and booking settings as the location screens take them.
 */
data class LocationMBOSettings(
    val siteId: String,
    val studioLocale: String,
    val studioCountryCode: String,
    val useRegionCurrency: Int,
    val locationCountryCode: String,
    val appointmentsAllowed: Boolean,
    val smsMessagesEnabled: Boolean,
) {
    companion object {
        /** The locale a site's locale code ("en_US" or "en-US") names. */
        @JvmStatic
        fun getLocale(localeCode: String): java.util.Locale = java.util.Locale.forLanguageTag(localeCode.replace('_', '-'))
    }
}
