/*
 * Holds the global settings for one owner. Only ownerId is required; every other field takes its
 * default, so hideHomeScreen starts true and videoTab starts at SiteSelection.NoSite.
 */
package com.weldaza.fma.core.domain

import com.weldaza.fma.core.data.remote.model.WhatsHotLabel

data class GlobalSettingsEntity(
    val ownerId: Int,
    val showSignedInVisitsOnly: Boolean = false,
    val showVisitClassCount: Boolean = false,
    val deferAddUser: Boolean = false,
    val hideHomeScreen: Boolean = true,
    val videoTab: SiteSelection = SiteSelection.NoSite,
    val syncCreditCardWithProfile: Boolean = false,
    val enableMetrics: Boolean = false,
    val whatsHotLabel: WhatsHotLabel = WhatsHotLabel.Updates,
    val enableAchievements: Boolean = false,
    val enableInviteAFriend: Boolean = false,
)
