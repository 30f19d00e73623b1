package com.weldaza.fma.core.data.remote.model

import kotlinx.serialization.Serializable

/**
 * The user's review of a visit, as the home modules service sends it.
 */
@Serializable
data class VisitReviewModuleData(val reviewId: Long? = null, val rating: Int? = null, val body: String? = null)
