package repository

/**
 * Reviews reported as abusive, which a location does not show.
 */
interface AbuseReportRepository {
    suspend fun getBlockedReviewIds(siteId: Long, locationId: Int): List<Long>
}
