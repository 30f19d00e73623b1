package com.weldaza.fma.core.domain

/**
 * The owner's account: enabled or not, how current this app version is, and its global settings.
 */
data class AccountState(
    val id: Int,
    val enabled: Boolean,
    val wapVersionState: WapVersionStateEntity,
    val appSettings: GlobalSettingsEntity,
)

enum class WapVersionStateEntity { VERSION_ACTIVE, VERSION_DEPRECATED, VERSION_OBSOLETE }
