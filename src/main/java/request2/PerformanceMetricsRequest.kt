/*
 * Packs the facility, the location and the profile-id flag into a query map for a performance
 * metrics request.
 */
package request2

/**
 * Every value is a number or a boolean, so the filter keeps all three keys.
 * facilityExternalLocationId is sent under the key facilityLocationExternalId.
 */
data class PerformanceMetricsRequest(
    private val facilityExternalId: Long,
    private val facilityExternalLocationId: Long,
    private val usingProfileExternalId: Boolean
) {
    // Parameters with empty values are left out of the query
    fun toQueryMap(): Map<String, String> = mapOf(
        "facilityExternalId" to facilityExternalId.toString(),
        "facilityLocationExternalId" to facilityExternalLocationId.toString(),
        "usingProfileExternalId" to usingProfileExternalId.toString()
    ).filterValues { it.isNotEmpty() }.mapValues { it.value }

    companion object
}
