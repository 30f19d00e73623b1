/*
 * Converts raw site settings into typed values tagged with siteId, dropping any setting that is
 * incomplete or of an unsupported type.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.SiteSetting
import com.weldaza.fma.core.domain.SiteSettingValue

private val supportedValueTypes = listOf("String", "Boolean", "Int32")

fun SiteSetting<*>.toSiteSetting(siteId: String): SiteSettingValue? =
    if (this.value == null || this.name == null || this.valueType == null || !supportedValueTypes.contains(
            this.valueType
        )
    )
        null
    else when {
        // The branch follows the value's runtime class, not valueType, so a value that is not a
        // String, Boolean or Int yields null.
        this.value is String -> SiteSettingValue.StringValue(siteId, this.name, this.value)
        this.value is Boolean -> SiteSettingValue.BooleanValue(siteId, this.name, this.value)
        this.value is Int -> SiteSettingValue.IntValue(siteId, this.name, this.value)
        else -> null
    }

fun List<SiteSetting<*>>.toSiteSettings(siteId: String): List<SiteSettingValue> {
    return this.mapNotNull { it.toSiteSetting(siteId) }
}
