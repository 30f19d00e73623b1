package com.weldaza.fma.feature.familyaccounts.domain.interactor

import connectuser.ConnectUserId

/** The Connect user id the shopper buys for (themselves or a family member), if one is chosen. */
class GetSelectedConnectUserId(private val selected: () -> ConnectUserId? = { null }) {
    suspend fun execute(): ConnectUserId? = selected()
}
