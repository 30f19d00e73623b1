/*
 * Fetches the staff for an appointment type at the selected location. A missing type throws. A
 * zero site or location id returns a ValidationError without calling the repository.
 */
package com.weldaza.fma.feature.staff.domain.interactor

import com.weldaza.fma.core.domain.UseCase
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import app.api.contracts.StaffRepository
import staffresult.StaffResult

class GetStaffForAppointmentType(
    private val staffRepository: StaffRepository,
    private val getSelectedLocation: GetSelectedLocation,
) : UseCase<Int?, StaffResult> {

    override suspend fun invoke(param: Int?): StaffResult {
        // Null is rejected before any location lookup.
        param ?: throw IllegalArgumentException("Missing param")

        val location = getSelectedLocation.fetchSelectedLocation()
        // Zero in either id is treated as an unset location.
        if (location.siteId == 0L || location.locationId == 0L) {
            return StaffResult.ValidationError("GetStaffForAppointmentType invalid wap location")
        }
        return staffRepository.getStaffForAppointmentType(
            location.siteId,
            location.locationId,
            param,
        )
    }
}
