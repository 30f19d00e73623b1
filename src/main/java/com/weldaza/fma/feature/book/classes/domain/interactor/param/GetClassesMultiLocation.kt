/*
 * Fetches classes for every cached location and folds the per-location results into one status.
 * fetchClasses reads the selected user id and the cached locations, sends one repository request
 * per location, looks up distances, and passes all of it to combineResponses. That step also drops
 * every location whose request failed from the location cache, so a later call sees a shorter
 * list. A null param throws IllegalArgumentException before the cache is read.
 */
package com.weldaza.fma.feature.book.classes.domain.interactor.param

import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.core.domain.UseCase
import com.weldaza.fma.feature.book.classes.domain.model.GetClassesResponseStatus
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.DistanceRequest
import com.weldaza.fma.feature.location.domain.interactor.GetDistanceToLocation
import com.weldaza.fma.feature.location.domain.interactor.ReadOnlyDistanceMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.api.contracts.LocationCache
import repository.ClassRepository

internal class GetClassesMultiLocation(
    private val classRepository: ClassRepository,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
    private val locationRepository: LocationCache,
    private val getDistances: GetDistanceToLocation,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : UseCase<MultiLocationParam?, GetClassesResponseStatus> {

    override suspend operator fun invoke(param: MultiLocationParam?): GetClassesResponseStatus {
        return fetchClasses(param)
    }

    private suspend fun fetchClasses(
        param: MultiLocationParam?
    ): GetClassesResponseStatus = withContext(dispatcher) {
        param?.let { validParam ->
            val userId = getSelectedIdentityUserId()?.value
            // This single list is used for the requests, the distance lookup and the class
            // matching, so all three work on the same LocationEntity keys.
            val selectedLocations = locationRepository.fetchLocations()
            val locationToResponseMap: Map<LocationEntity, GetClassesResponseStatus?> = combineRequests(
                validParam = validParam,
                userId = userId,
                selectedLocations = selectedLocations
            )
            val locationDistances: ReadOnlyDistanceMap = measureDistance(selectedLocations)
            combineResponses(selectedLocations, locationDistances, locationToResponseMap)
        } ?: throw IllegalArgumentException("Missing param")
    }

    private suspend fun combineRequests(
        validParam: MultiLocationParam,
        userId: String?,
        selectedLocations: List<LocationEntity>
    ): Map<LocationEntity, GetClassesResponseStatus?> =
        withContext(dispatcher) {
            // Requests run one after another inside associateWith, and the map keeps one entry per
            // distinct location.
            selectedLocations.associateWith { location ->
                val locationId = location.locationId.takeIf {
                    // A locationId of 0 is sent to the repository as null.
                    it != 0L
                }
                // A siteId of 0 makes no request and maps the location to null.
                if (location.siteId != 0L) {
                    return@associateWith classRepository.fetchClasses(
                        location.siteId.toString(), locationId, userId,
                        validParam.classTypeIds,
                        validParam.startDate, validParam.endDate, validParam.includeUnavailable
                    )
                } else {
                    null
                }
            }
        }

    private suspend fun measureDistance(
        selectedLocations: List<LocationEntity>
    ): ReadOnlyDistanceMap {
        // Distances are requested only for two or more locations. With one or none, the map is
        // empty, so every class gets a null distanceInLocaleUnits.
        return if (selectedLocations.size > 1) {
            getDistances(
                DistanceRequest(
                    selectedLocations
                )
            )
        } else {
            ReadOnlyDistanceMap(mapOf())
        }
    }

    private suspend fun combineResponses(
        selectedLocations: List<LocationEntity>,
        locationDistances: Map<LocationEntity, String>,
        locationToResponseMap: Map<LocationEntity, GetClassesResponseStatus?>
    ): GetClassesResponseStatus {
        // Failed locations are removed from the cache before the results are merged, so they are
        // gone even though their error message is still reported.
        val locationsToDeselect = locationToResponseMap
            .filterValues { it is GetClassesResponseStatus.Error }
            .keys
        deselectLocations(locationsToDeselect)
        // A null response (siteId 0) is dropped, so it neither blocks a plain Success nor adds a
        // message, and is never deselected.
        val (successfulResponses, errorResponses) = locationToResponseMap.values.filterNotNull().partition {
            it is GetClassesResponseStatus.Success
        }
        val errorMessages = errorResponses.mapNotNull { (it as? GetClassesResponseStatus.Error)?.message }
        // Classes from all successful locations are merged into one list and sorted by startDate.
        val classes = successfulResponses.flatMap { response ->
            (response as GetClassesResponseStatus.Success).classes
        }.map { classEntity ->
            val locationEntity = selectedLocations.firstOrNull { locationEntity ->
                locationEntity.siteId == classEntity.location.siteId &&
                        locationEntity.locationId == classEntity.location.locationId
            }
            if (locationEntity != null) {
                classEntity.copy(
                    distanceInLocaleUnits = locationDistances[locationEntity]
                )
            } else {
                classEntity
            }
        }.sortedBy { it.startDate }
        // For example, 3 locations with 2 Success and 1 Error give Partial with one message; only
        // Error responses give Error with the messages joined by newlines.
        return when {
            // If every location was skipped for siteId 0, or the list was empty, the result is
            // Success with no classes.
            errorResponses.isEmpty() -> GetClassesResponseStatus.Success(classes)
            successfulResponses.isNotEmpty() -> GetClassesResponseStatus.Partial(classes, errorMessages)
            else -> GetClassesResponseStatus.Error(errorMessages.joinToString("\n"))
        }
    }

    private suspend fun deselectLocations(locationsToDeselect: Set<LocationEntity>) {
        // The cache is read again here instead of reusing selectedLocations, so locations that
        // changed since the fetch started are kept unless they are in the failed set.
        val currentLocations = locationRepository.fetchLocations()
        val newLocations = currentLocations.filterNot { locationsToDeselect.contains(it) }
        locationRepository.setLocations(newLocations)
    }
}
