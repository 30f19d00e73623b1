package com.weldaza.fma.core.data.remote.model

import kotlinx.serialization.Serializable

/**
 * A social or other link a gym lists in its contact info.
 */
@Serializable
data class ExtraLink(val url: String? = null, val label: String? = null)
