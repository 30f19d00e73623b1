/*
 * Checks the two-step mapping from a site's remote settings, which are typed name and value
 * entries. They become site settings for site "12", then location settings, with the passed locale
 * supplying the country code.
 */
package app.site

import app.mapping.toSiteSettings
import com.weldaza.fma.core.data.remote.model.SiteSetting
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class SiteSettingsMappingTest {
    @Test
    fun `a site's settings fill the location settings and missing ones take their defaults`() {
        val remote = listOf(
            SiteSetting("StudioLocale", "en-CA", "String"),
            SiteSetting("AppointmentRequestsOnly", true, "Boolean"),
            SiteSetting("UseRegionCurrency", 2, "Int32"),
            SiteSetting("Ignored", 1.5, "Double"),
        )
        // No sign-in window setting is given, so the 20-minute default is expected.
        val settings = remote.toSiteSettings("12").toSiteSettings(Locale.US)
        assertEquals(20, settings.classSignInWindowInMinutes)
        val mbo = settings.toLocationMBOSettings()
        assertEquals("en-CA", mbo.studioLocale)
        // AppointmentRequestsOnly set to true is expected to turn off appointmentsAllowed.
        assertEquals(false, mbo.appointmentsAllowed)
        assertEquals(2, mbo.useRegionCurrency)
        // The country code comes from the Locale passed in, US, not from the studio's en-CA
        // locale.
        assertEquals("US", mbo.studioCountryCode)
    }
}
