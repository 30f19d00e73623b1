package com.weldaza.fma.core.domain.interactor

import com.lorrenor.consplat.data.StandardIdSourceKeys

/** Which record of a site to look up the standard id of: its id under the source key. */
data class StandardIdRequest(
    val siteId: String,
    val sourceId: String,
    val sourceKey: StandardIdSourceKeys
)
