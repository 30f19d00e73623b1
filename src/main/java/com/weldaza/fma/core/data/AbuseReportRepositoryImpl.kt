package com.weldaza.fma.core.data

import com.weldaza.fma.core.data.remote.service.ReviewsService
import repository.AbuseReportRepository

class AbuseReportRepositoryImpl(private val service: ReviewsService) : AbuseReportRepository {
    override suspend fun getBlockedReviewIds(siteId: Long, locationId: Int): List<Long> =
        service.getBlockedReviewIds(siteId, locationId)
}
