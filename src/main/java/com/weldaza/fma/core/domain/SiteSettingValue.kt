/*
 * Wraps one named setting of a site as text, a flag or a whole number, with each case keeping its
 * own typed value.
 */
package com.weldaza.fma.core.domain

/**
 * A site setting with a supported value type.
 */
sealed class SiteSettingValue {
    /**
     * Every case names the site by its text id.
     */
    abstract val siteId: String
    abstract val name: String

    data class StringValue(override val siteId: String, override val name: String, val value: String) : SiteSettingValue()
    data class BooleanValue(override val siteId: String, override val name: String, val value: Boolean) : SiteSettingValue()
    data class IntValue(override val siteId: String, override val name: String, val value: Int) : SiteSettingValue()
}
