package com.weldaza.fma.feature.book.domain.interactor

import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.weldaza.fma.core.domain.interactor.GetStandardId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import repository.ClassRepository

/**
 * Whether guests can be booked into classes: the class booking settings of the business the
 * selected location belongs to (by its standard id); false when that id is unknown.
 */
class GetGuestBookingCoreSetting(
    private val getSelectedLocation: GetSelectedLocation,
    private val getStandardId: GetStandardId,
    private val classRepository: ClassRepository,
) {
    suspend operator fun invoke(): Boolean {
        val location = getSelectedLocation.fetchSelectedLocation()
        val standardId = getStandardId(location.locationId.toString() to StandardIdSourceKeys.LOCATION)?.standardId
            ?: return false
        return classRepository.fetchClassBookingSettings(standardId).guestBookingEnabled
    }
}
