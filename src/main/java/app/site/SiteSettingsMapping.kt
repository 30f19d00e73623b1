/*
 * Reads typed values out of a flat list of named site settings, assembles them into SiteSettings,
 * and then reduces that to LocationMBOSettings. toSiteSettings needs a non-empty list whose
 * entries share one siteId. It looks up each known name with findSetting and converts the result
 * with booleanOr, intOr or stringOr, which give the default whenever the setting is absent or
 * holds another kind of value.
 */
package app.site

import com.weldaza.fma.core.domain.SiteSettingValue
import com.weldaza.fma.model.LocationMBOSettings
import java.util.Locale

/**
 * A null or differently typed value falls back to the default: a StringValue "true" read through
 * booleanOr(false) gives false.
 */
fun SiteSettingValue?.booleanOr(default: Boolean) =
    (this as? SiteSettingValue.BooleanValue)?.value ?: default

fun SiteSettingValue?.intOr(default: Int) =
    (this as? SiteSettingValue.IntValue)?.value ?: default

fun SiteSettingValue?.stringOr(default: String) =
    (this as? SiteSettingValue.StringValue)?.value ?: default

/**
 * Returns a validated siteId:
 * - Fails if the list is empty
 * - Fails if there are multiple siteIds
 */
fun List<SiteSettingValue>.getSingleSiteId(): String =
    map { it.siteId }.toSet().let { siteIds ->
        if (siteIds.size != 1) {
            // Duplicate ids collapse in the set, so siteIds 7, 7, 7 pass while 7, 7, 9 throw.
            throw IllegalStateException("All SiteSettingEntity elements must share a siteId for conversion to SiteSettings")
        }
        siteIds.first()
    }

/**
 * Find a [SiteSettingValue] by name from a list.
 *
 * @param name The name of the setting.
 * @return The matching [SiteSettingValue] if found, null otherwise.
 */
fun List<SiteSettingValue>.findSetting(name: String): SiteSettingValue? =
    this.find { it.name == name }

/**
 * Convert a list of [SiteSettingValue] entities to [SiteSettings].
 */
@Throws(IllegalStateException::class)
fun List<SiteSettingValue>.toSiteSettings(
    fallbackLocale: Locale = Locale.getDefault()
): SiteSettings {
    // Checked first, so an empty list gets its own message rather than the shared siteId one.
    if (this.isEmpty()) throw IllegalStateException("Cannot create SiteSettings from empty list")
    val singleSiteId = getSingleSiteId()
    // When a name appears more than once, the first match wins. The locale and country fall back
    // to fallbackLocale, so Locale.US gives "en-US" and "US".
    val studioLocaleTag = findSetting("StudioLocale").stringOr(fallbackLocale.toLanguageTag())
    val studioCountryCode = findSetting("StudioCountryCode").stringOr(fallbackLocale.country)
    // UseRegionCurrency is read as an int, not a boolean, and is 0 when absent.
    val useRegionCurrency = findSetting("UseRegionCurrency").intOr(0)
    val locationCountryCode = findSetting("LocationCountryCode").stringOr(fallbackLocale.country)
    val appointmentRequestsOnly = findSetting("AppointmentRequestsOnly").booleanOr(false)
    val appointmentStartByBookTime = findSetting("AppointmentStartByBookTime").booleanOr(false)
    val substituteInRed = findSetting("SubstituteInRed").booleanOr(false)
    val clientDocumentsEnabled = findSetting("ClientDocumentsEnabled").booleanOr(false)
    val allowNewClientsToCreateAccounts = findSetting("AllowNewClientsToCreateAccounts").booleanOr(false)
    // The sign-in window defaults to 20 minutes, while the look-ahead window defaults to 0.
    val classSignInWindowInMinutes = findSetting("ClassSignInWindowInMinutes").intOr(20)
    val classSelfSignInLookAheadWindowInMinutes = findSetting("ClassSelfSignInLookAheadWindowInMinutes").intOr(0)
    // This is the only flag here that defaults to true.
    val smsMessagesEnabled = findSetting("SmsMessagesEnabled").booleanOr(true)
    return SiteSettings(
        siteId = singleSiteId,
        studioLocaleTag = studioLocaleTag,
        studioCountryCode = studioCountryCode,
        useRegionCurrency = useRegionCurrency,
        locationCountryCode = locationCountryCode,
        appointmentRequestsOnly = appointmentRequestsOnly,
        appointmentStartByBookTime = appointmentStartByBookTime,
        substituteInRed = substituteInRed,
        clientDocumentsEnabled = clientDocumentsEnabled,
        allowNewClientsToCreateAccounts = allowNewClientsToCreateAccounts,
        classSignInWindowInMinutes = classSignInWindowInMinutes,
        classSelfSignInLookAheadWindowInMinutes = classSelfSignInLookAheadWindowInMinutes,
        smsMessagesEnabled = smsMessagesEnabled
    )
}

/**
 * Convert [SiteSettings] to [LocationMBOSettings].
 */
fun SiteSettings.toLocationMBOSettings(): LocationMBOSettings {
    // appointmentsAllowed is the negation of appointmentRequestsOnly, so a requests-only site gets
    // false. The other booleans and both sign-in windows are not carried over.
    return LocationMBOSettings(
        siteId = siteId,
        studioLocale = studioLocaleTag,
        studioCountryCode = studioCountryCode,
        useRegionCurrency = useRegionCurrency,
        locationCountryCode = locationCountryCode,
        appointmentsAllowed = !appointmentRequestsOnly,
        smsMessagesEnabled = smsMessagesEnabled
    )
}
