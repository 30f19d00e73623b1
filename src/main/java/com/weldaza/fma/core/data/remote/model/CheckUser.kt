package com.weldaza.fma.core.data.remote.model

import com.weldaza.fma.model.WapGlobalSettings
import kotlinx.serialization.Serializable

/**
 * The owner account check: whether the app is enabled, its version state ("active",
 * "deprecated", "obsolete") and the owner's global settings.
 */
@Serializable
data class CheckUser(
    val enabled: Boolean = false,
    val versionState: String? = null,
    val settings: WapGlobalSettings? = null,
)
