/*
 * Turns remote global settings into settings for one owner, filling each missing flag with false
 * except hideHomeScreen, which defaults to true; a missing whatsHotLabel becomes Updates.
 */
package data.mapping

import com.weldaza.fma.core.data.remote.model.toWhatsHotLabel
import com.weldaza.fma.core.domain.GlobalSettingsEntity
import com.weldaza.fma.core.domain.SiteSelection
import com.weldaza.fma.core.data.remote.model.WhatsHotLabel
import com.weldaza.fma.model.WapGlobalSettings

fun WapGlobalSettings.toAppSettings(ownerId: Int) = GlobalSettingsEntity(
    ownerId = ownerId,
    showSignedInVisitsOnly = showSignedInVisitsOnly ?: false,
    showVisitClassCount = showVisitClassCount ?: false,
    deferAddUser = deferAddUser ?: false,
    hideHomeScreen = hideHomeScreen ?: true,
    videoTab = when(videoTab ?: WapGlobalSettings.VIDEO_TAB_DISABLED_VALUE) {
        WapGlobalSettings.VIDEO_TAB_ALL_VALUE -> SiteSelection.AllSites
        WapGlobalSettings.VIDEO_TAB_DISABLED_VALUE -> SiteSelection.NoSite
        else -> videoTab?.toLongOrNull()?.let { videoTabId ->
            SiteSelection.SingleSite(videoTabId)
        } ?: SiteSelection.NoSite
    },
    syncCreditCardWithProfile = syncCreditCardWithProfile ?: false,
    enableMetrics = enableMetrics ?: false,
    whatsHotLabel = whatsHotLabel?.toWhatsHotLabel() ?: WhatsHotLabel.Updates,
    enableAchievements = enableAchievements ?: false,
    enableInviteAFriend = enableInviteAFriend ?: false
)
