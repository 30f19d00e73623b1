/*
 * Maps raw global settings to app settings with toAppSettings, checking how the video tab is
 * parsed and which defaults apply.
 */
package data.mapping

import com.weldaza.fma.core.data.remote.model.WhatsHotLabel
import com.weldaza.fma.core.domain.SiteSelection
import com.weldaza.fma.model.WapGlobalSettings
import org.junit.Assert.assertEquals
import org.junit.Test

class WapGlobalSettingsMapperTest {
    @Test
    fun `a numeric video tab is one site and missing values take their defaults`() {
        // Only videoTab and enableMetrics are set, so hideHomeScreen and whatsHotLabel below show
        // their defaults. An absent video tab gives NoSite.
        val settings = WapGlobalSettings(videoTab = "42", enableMetrics = true).toAppSettings(ownerId = 7)
        assertEquals(SiteSelection.SingleSite(42), settings.videoTab)
        assertEquals(7, settings.ownerId)
        assertEquals(true, settings.hideHomeScreen)
        assertEquals(WhatsHotLabel.Updates, settings.whatsHotLabel)
        assertEquals(SiteSelection.NoSite, WapGlobalSettings().toAppSettings(7).videoTab)
    }
}
