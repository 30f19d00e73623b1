/*
 * Resolves the user and the site, then hands the booking to ClassRepository. It returns nothing,
 * so any failure reaches the caller as an exception.
 */
package com.weldaza.fma.feature.book.domain.interactor

import com.weldaza.fma.core.data.cache.exception.DataNotFoundException
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import repository.ClassRepository
import request.AddClientRequest

/** Books the signed-in user into a class of the selected location's site, or onto its waitlist. */
class AddClientToClass(
    private val classRepository: ClassRepository,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
    private val getSelectedLocation: GetSelectedLocation,
) {
    suspend operator fun invoke(request: AddClientRequest) {
        // Without a signed-in user nothing is sent, and DataNotFoundException names the class id.
        val userId = getSelectedIdentityUserId()
            ?: throw DataNotFoundException("Cannot book class ${request.classId}: no signed-in user")
        val siteId = getSelectedLocation.fetchSelectedLocation().siteId
        // The site id is sent as text and the user as its raw value.
        classRepository.bookClass(siteId.toString(), userId.value, request.classId, request.isWaitList)
    }
}
