package com.weldaza.fma.feature.profile.domain.interactor

import repository.ClassRepository

/**
 * Cancels a class visit, or leaves its waitlist when [isWaitlist].
 */
class CancelClass(private val classRepository: ClassRepository) {
    suspend operator fun invoke(siteId: String, userId: String, visitId: String, isWaitlist: Boolean) =
        classRepository.cancelClass(siteId, userId, visitId, isWaitlist)
}
