package com.weldaza.fma.core.flags

/**
 * Released product switches and numbers, read from flags.properties as `product.<NAME>`.
 */
enum class ProductFlags {
    CLIENT_MILESTONES_P0,
    CONSPLAT_CARTING_CLASSES,
    CONSPLAT_CART_P0,
    CUSTOM_WEB_LINK_PUSH_NOTIFICATIONS,
    INVITE_A_FRIEND_BW_WEB_LINK,
    NOTIFICATIONS_REMINDER_COUNT;

    fun isEnabled(): Boolean = FlagSettings.isEnabled("product.$name")

    /** Null when the file gives no number for this flag. */
    fun getIntValue(): Int? = FlagSettings.intValue("product.$name")
}
