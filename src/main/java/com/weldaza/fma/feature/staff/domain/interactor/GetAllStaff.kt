package com.weldaza.fma.feature.staff.domain.interactor

import com.weldaza.fma.core.domain.UseCase
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import app.api.contracts.FetchOptions
import app.api.contracts.StaffRepository
import staffresult.StaffResult

class GetAllStaff(
    private val staffRepository: StaffRepository,
    private val getSelectedLocation: GetSelectedLocation,
) : UseCase<Unit?, StaffResult> {

    /**
     * The parameter is ignored. The site comes from the currently selected location.
     */
    override suspend fun invoke(param: Unit?): StaffResult {
        val loc = getSelectedLocation.fetchSelectedLocation()
        // The repository takes the site id as a string here.
        val siteId = loc.siteId.toString()
        // When the staff cache flag is active no fetch options are passed,
        // otherwise caching is turned off for this request.
        val cachePolicy = if (DevelopmentFlags.USE_ALL_STAFF_CACHE.isEnabled()) {
            null
        } else {
            FetchOptions.CachePolicy(skipCache = true)
        }
        return staffRepository.getAllStaff(siteId, 100, fetchOptions = cachePolicy)
    }
}
