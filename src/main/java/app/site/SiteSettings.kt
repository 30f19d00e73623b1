package app.site

/**
 * The settings of one site the booking screens read, from its named site settings.
 */
data class SiteSettings(
    val siteId: String,
    val studioLocaleTag: String,
    val studioCountryCode: String,
    val useRegionCurrency: Int,
    val locationCountryCode: String,
    val appointmentRequestsOnly: Boolean,
    val appointmentStartByBookTime: Boolean,
    val substituteInRed: Boolean,
    val clientDocumentsEnabled: Boolean,
    val allowNewClientsToCreateAccounts: Boolean,
    val classSignInWindowInMinutes: Int,
    val classSelfSignInLookAheadWindowInMinutes: Int,
    val smsMessagesEnabled: Boolean,
)
