/*
 * Only tabId has no default. A tab object without it fails to decode, and that failure fails the
 * whole tabs answer.
 */
package com.weldaza.fma.core.data.remote.model

import kotlinx.serialization.Serializable

/**
 * One booking tab as the tabs service sends it.
 */
@Serializable
data class SubscriberTab(
    val tabId: Int,
    val name: String? = null,
    val sortOrder: Int = 0,
    val isReservation: Boolean = false,
    val isEnrollment: Boolean = false,
    val isAppointment: Boolean = false,
    val groupIds: List<Int>? = null,
    val tabData: String? = null,
)

/**
 * A missing tabs key decodes as an empty list, never null.
 */
@Serializable
data class GetSubscriberTabsResponse(val tabs: List<SubscriberTab> = emptyList())
