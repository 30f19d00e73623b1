/*
 * Builds an account state for an owner; version state "obsolete" or "deprecated" maps to its
 * entity, any other value to active, and missing settings give default settings for that owner.
 */
package data.mapping

import com.weldaza.fma.core.data.remote.model.CheckUser
import com.weldaza.fma.core.domain.AccountState
import com.weldaza.fma.core.domain.GlobalSettingsEntity
import com.weldaza.fma.core.domain.WapVersionStateEntity

fun CheckUser.toAccountState(ownerId: Int) = AccountState(
    id = ownerId,
    enabled = enabled,
    wapVersionState = when (versionState) {
        "obsolete" -> WapVersionStateEntity.VERSION_OBSOLETE
        "deprecated" -> WapVersionStateEntity.VERSION_DEPRECATED
        else -> WapVersionStateEntity.VERSION_ACTIVE
    },
    appSettings = settings?.toAppSettings(ownerId) ?: GlobalSettingsEntity(
        ownerId = ownerId
    )
)
