package sitesettings

/**
 * Which location's settings to read.
 */
data class SiteSettingsRequest(val locationId: String)
