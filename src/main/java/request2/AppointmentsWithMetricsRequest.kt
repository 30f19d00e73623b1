/*
 * Holds the parameters of a paged appointments request and flattens them into a string query map,
 * one call per page index.
 */
package request2

/**
 * Only the three String fields can be empty, because numbers and booleans always give text. With
 * the defaults and pageIndex 2, the map leaves out appointmentExternalIds, StartDate and endDate,
 * and carries pageSize "30" and pageIndex "2".
 */
data class AppointmentsWithMetricsRequest(
    val facilityExternalId: Long,
    private val facilityLocationExternalId: Long,
    private val appointmentExternalIds: String = "",
    private val startDate: String = "",
    private val endDate: String = "",
    private val usingProfileExternalId: Boolean = true,
    val includeMetrics: Boolean = false,
    val pageSize: Int = 30,
) {
    // Parameters with empty values are left out of the query
    fun toQueryMap(pageIndex: Int = 1): Map<String, String> = mapOf(
        "facilityExternalId" to facilityExternalId.toString(),
        "facilityLocationExternalId" to facilityLocationExternalId.toString(),
        "appointmentExternalIds" to appointmentExternalIds,
        "StartDate" to startDate,
        "endDate" to endDate,
        "usingProfileExternalId" to usingProfileExternalId.toString(),
        "includeMetrics" to includeMetrics.toString(),
        "pageSize" to pageSize.toString(),
        "pageIndex" to pageIndex.toString()
    ).filterValues { it.isNotEmpty() }.mapValues { it.value }

    /**
     * Declared empty, so extensions can target AppointmentsWithMetricsRequest.Companion.
     */
    companion object
}
