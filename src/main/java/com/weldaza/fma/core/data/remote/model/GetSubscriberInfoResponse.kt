/*
 * Site-info answer from the subscriber gateway; hasConsumerIdentity stays null when absent.
 */
package com.weldaza.fma.core.data.remote.model

import kotlinx.serialization.Serializable

@Serializable
data class GetSubscriberInfoResponse(val hasConsumerIdentity: Boolean? = null)
