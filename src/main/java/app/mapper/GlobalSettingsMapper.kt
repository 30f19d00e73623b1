/*
 * Converts domain global settings into the cache entity. The video tab selection becomes a status
 * string through toStatusString, and the label becomes a string through toLabelString.
 */
package app.mapper

import com.weldaza.fma.core.data.cache.entities.GlobalSettingsEntity
import com.weldaza.fma.core.data.remote.model.toLabelString
import com.weldaza.fma.core.domain.GlobalSettingsEntity as GlobalSettings
import com.weldaza.fma.core.domain.SiteSelection

/**
 * The arguments are positional, so their order must match the GlobalSettingsEntity constructor.
 */
fun GlobalSettings.toWhatsHotEntity() = GlobalSettingsEntity(
    videoTab.toStatusString(),
    syncCreditCardWithProfile,
    showVisitClassCount,
    enableMetrics,
    enableAchievements,
    showSignedInVisitsOnly,
    enableInviteAFriend,
    deferAddUser,
    whatsHotLabel.toLabelString(),
    ownerId,
    hideHomeScreen
)

/**
 * The when has no else branch, so adding another SiteSelection case stops compilation until that
 * case gets its own string.
 */
fun SiteSelection.toStatusString() = when (this) {
    SiteSelection.NoSite -> "disabled"
    SiteSelection.AllSites -> "all"
    is SiteSelection.SingleSite -> siteId.toString()
}
