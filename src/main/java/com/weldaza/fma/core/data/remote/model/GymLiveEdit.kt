package com.weldaza.fma.core.data.remote.model

import kotlinx.serialization.Serializable

/**
 * A gym's live-edit (FitMetrix) button settings.
 */
@Serializable
data class GymLiveEdit(
    val buttonName: String? = null,
    val fitmetrixUrl: String? = null,
    val allowLiveEdit: Boolean? = null,
)
