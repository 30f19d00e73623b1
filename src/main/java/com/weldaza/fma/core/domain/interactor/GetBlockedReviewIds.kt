/*
 * Looks up the current gym's site and location, then asks the abuse report repository for the
 * review IDs blocked there; the Unit input is ignored.
 */
package com.weldaza.fma.core.domain.interactor

import repository.AbuseReportRepository
import com.weldaza.fma.core.domain.UseCase
import com.weldaza.fma.feature.location.domain.interactor.GetCurrentGymInfo

class GetBlockedReviewIds(
    private val abuseReportRepository: AbuseReportRepository,
    private val getSelectedGymInfo: GetCurrentGymInfo
): UseCase<Unit, List<Long>> {

    override suspend fun invoke(input: Unit): List<Long> {
        // Fetched first because both IDs scope the blocked-review lookup.
        val siteLocation = getSelectedGymInfo.fetchCurrentGymInfo()
        return abuseReportRepository.getBlockedReviewIds(siteLocation.siteId, siteLocation.locationId)
    }
}
