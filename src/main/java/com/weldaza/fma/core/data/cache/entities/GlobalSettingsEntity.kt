package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The app-wide settings of one owner; videoTab is "all", "disabled" or a site id, whatsHotLabel
 * the label's text form.
 */
@Entity(tableName = "wap_global_settings")
data class GlobalSettingsEntity(
    @ColumnInfo(name = "video_tab") val videoTab: String,
    @ColumnInfo(name = "sync_credit_card_with_profile") val syncCreditCardWithProfile: Boolean,
    @ColumnInfo(name = "show_visit_class_count") val showVisitClassCount: Boolean,
    @ColumnInfo(name = "enable_metrics") val enableMetrics: Boolean,
    @ColumnInfo(name = "enable_achievements") val enableAchievements: Boolean,
    @ColumnInfo(name = "show_signed_in_visits_only") val showSignedInVisitsOnly: Boolean,
    @ColumnInfo(name = "enable_invite_a_friend") val enableInviteAFriend: Boolean,
    @ColumnInfo(name = "defer_add_user") val deferAddUser: Boolean,
    @ColumnInfo(name = "whats_hot_label") val whatsHotLabel: String,
    @PrimaryKey @ColumnInfo(name = "id") val ownerId: Int,
    @ColumnInfo(name = "hide_home_screen") val hideHomeScreen: Boolean,
)
