package app.mapper

import com.weldaza.fma.core.data.cache.entities.FamilyAccountEntity
import com.weldaza.fma.feature.familyaccounts.domain.BusinessLink

/**
 * The key joins the string forms of userId and siteIdValue with no separator.
 */
fun BusinessLink.toFamilyAccountEntity() = FamilyAccountEntity(
    "$userId$siteIdValue",
    userId.value,
    site.name,
    siteIdValue.value
)
