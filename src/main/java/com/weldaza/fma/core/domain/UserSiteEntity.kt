/*
 * Pairs a connect user with one site, its name and client id.
 */
package com.weldaza.fma.core.domain

import connect.ConnectUserId

data class UserSiteEntity(
    val id: Long,
    val connectUserId: ConnectUserId,
    val siteId: SiteId,
    val siteName: String,
    val siteClientId: SubscriberClientId
)
