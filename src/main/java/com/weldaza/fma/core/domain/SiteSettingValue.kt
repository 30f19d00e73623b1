package com.weldaza.fma.core.domain

/**
 * A site setting with a supported value type.
 */
sealed class SiteSettingValue {
    data class StringValue(val siteId: String, val name: String, val value: String) : SiteSettingValue()
    data class BooleanValue(val siteId: String, val name: String, val value: Boolean) : SiteSettingValue()
    data class IntValue(val siteId: String, val name: String, val value: Int) : SiteSettingValue()
}
