/*
 * Turns cached global settings into their domain form, decoding videoTab into a site selection and
 * whatsHotLabel through toWhatsHotLabel.
 */
package app.mapping

import com.weldaza.fma.core.data.cache.entities.GlobalSettingsEntity
import com.weldaza.fma.core.data.remote.model.toWhatsHotLabel
import com.weldaza.fma.core.domain.SiteSelection
import com.weldaza.fma.core.domain.GlobalSettingsEntity as DomainGlobalSettingsEntity

/**
 * Pure conversion for global settings entities.
 */
fun GlobalSettingsEntity.toDomain(): DomainGlobalSettingsEntity {
    // "all" selects every site and "disabled" selects none. Any other value is read as a site id,
    // so "42" gives SingleSite(42), while "abc" or "" falls back to NoSite. Matching is
    // case-sensitive, so "All" also gives NoSite.
    val siteLimit = when (videoTab) {
        "all" -> SiteSelection.AllSites
        "disabled" -> SiteSelection.NoSite
        else -> videoTab.toLongOrNull()?.let { SiteSelection.SingleSite(it) } ?: SiteSelection.NoSite
    }
    val whatsHotLabel = whatsHotLabel.toWhatsHotLabel()
    // All other flags are copied as is.
    return DomainGlobalSettingsEntity(
        ownerId = ownerId,
        showVisitClassCount = showVisitClassCount,
        deferAddUser = deferAddUser,
        hideHomeScreen = hideHomeScreen,
        enableInviteAFriend = enableInviteAFriend,
        enableAchievements = enableAchievements,
        enableMetrics = enableMetrics,
        syncCreditCardWithProfile = syncCreditCardWithProfile,
        whatsHotLabel = whatsHotLabel,
        videoTab = siteLimit,
        showSignedInVisitsOnly = showSignedInVisitsOnly,
    )
}
