/*
 * Checks that a cached global settings row maps to domain settings, parsing the video tab text and
 * the label name into their types.
 */
package app.mapping

import com.weldaza.fma.core.data.cache.entities.GlobalSettingsEntity
import com.weldaza.fma.core.data.remote.model.WhatsHotLabel
import com.weldaza.fma.core.domain.SiteSelection
import org.junit.Assert.assertEquals
import org.junit.Test

class WhatsHotMapperTest {
    @Test
    fun `a cached settings row reads back with its video tab selection and label`() {
        // The video tab text "all" becomes AllSites, and "news" names the News label.
        val row = GlobalSettingsEntity("all", false, true, false, true, true, false, false, "news", 3, false)
        val settings = row.toDomain()
        assertEquals(SiteSelection.AllSites, settings.videoTab)
        assertEquals(WhatsHotLabel.News, settings.whatsHotLabel)
        assertEquals(true, settings.enableAchievements)
        // Unrecognised video tab text such as "x" reads as NoSite rather than throwing.
        assertEquals(SiteSelection.NoSite, row.copy(videoTab = "x").toDomain().videoTab)
    }
}
