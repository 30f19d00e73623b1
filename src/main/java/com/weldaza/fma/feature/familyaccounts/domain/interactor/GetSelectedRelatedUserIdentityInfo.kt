package com.weldaza.fma.feature.familyaccounts.domain.interactor

import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser

/** The family member the signed-in user books for; null when booking for themselves. */
class GetSelectedRelatedUserIdentityInfo(private val selected: () -> FamilyAccountUser? = { null }) {
    operator fun invoke(): FamilyAccountUser? = selected()

    fun execute(): FamilyAccountUser? = selected()
}
