package com.weldaza.fma.model

import kotlinx.serialization.Serializable

/**
 * An owner's app-wide settings as the settings service sends them; every field may be missing.
 */
@Serializable
data class WapGlobalSettings(
    val showSignedInVisitsOnly: Boolean? = null,
    val showVisitClassCount: Boolean? = null,
    val deferAddUser: Boolean? = null,
    val hideHomeScreen: Boolean? = null,
    val videoTab: String? = null,
    val syncCreditCardWithProfile: Boolean? = null,
    val enableMetrics: Boolean? = null,
    val whatsHotLabel: String? = null,
    val enableAchievements: Boolean? = null,
    val enableInviteAFriend: Boolean? = null,
) {
    companion object {
        const val VIDEO_TAB_ALL_VALUE = "all"
        const val VIDEO_TAB_DISABLED_VALUE = "disabled"
    }
}
