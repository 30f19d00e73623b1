/*
 * Serves an owner's global settings, the location list and one gym's info from the Room DAOs,
 * fetching from WapLocationsService only when the cache lacks the data or a refresh is asked for.
 * Each Flow method observes its DAO and runs the matching suspend path in onStart, so a fetched
 * row reaches the collector through the DAO's next emission. All refresh decisions go through
 * refreshes(); getOwnerSettings alone never touches the cache.
 */
package com.weldaza.fma.core.data

import data.mapping.toLocationInfo
import app.api.contracts.FetchOptions
import app.api.contracts.SettingsRepository
import app.mapping.toClassSchedule
import app.mapping.toDomain
import com.weldaza.fma.core.data.cache.WapGlobalSettingsDao
import com.weldaza.fma.core.data.cache.WapLocationDao
import com.weldaza.fma.core.data.cache.WapLocationInfoDao
import com.weldaza.fma.core.data.remote.service.WapLocationResponse
import com.weldaza.fma.core.data.remote.service.WapLocationsService
import com.weldaza.fma.core.domain.AccountState
import com.weldaza.fma.core.domain.GlobalSettingsEntity
import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.core.domain.LocationInfoEntity
import data.mapping.toAccountState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import paging.PageRequest

/**
 * The owner's locations, settings and gym info: read from the Room cache, which the network fills
 * when it has nothing (or always, with [FetchOptions.RefreshMode]). Favourites stay as cached.
 */
class SettingsRepositoryImpl(
    private val service: WapLocationsService,
    private val locationDao: WapLocationDao,
    private val settingsDao: WapGlobalSettingsDao,
    private val locationInfoDao: WapLocationInfoDao,
) : SettingsRepository {

    /**
     * onStart runs before the DAO flow is collected; filterNotNull hides the null that a missing
     * row gives until the fetch has stored one.
     */
    override fun getGlobalSettings(ownerId: Int, source: FetchOptions?): Flow<GlobalSettingsEntity> =
        settingsDao.observeSettings(ownerId)
            .onStart { if (source.refreshes() || settingsDao.getSettings(ownerId) == null) refreshSettings(ownerId) }
            .filterNotNull()
            .map { it.toDomain() }

    override suspend fun getGlobalSettingsSuspend(ownerId: Int, source: FetchOptions?): GlobalSettingsEntity {
        val cached = settingsDao.getSettings(ownerId)
        if (cached != null && !source.refreshes()) return cached.toDomain()
        // On a refresh, the fetched settings are returned directly rather than read back from the
        // cache.
        return refreshSettings(ownerId)
    }

    /**
     * onStart starts a fetch only when params is non-null and drops its result; the list reaches
     * the collector through the DAO flow.
     */
    override fun getLocationList(params: PageRequest?, source: FetchOptions?): Flow<List<LocationEntity>> =
        locationDao.observeLocations(ORDER, -1)
            .onStart { if (params != null) getLocationListSuspend(params, source) }
            .map { list -> list.map { it.toDomain() } }

    override suspend fun getLocationListSuspend(params: PageRequest?, source: FetchOptions?): List<LocationEntity> {
        val cached = locationDao.getLocations(ORDER, -1)
        // The cache wins when there is no owner to fetch for, for CacheFirst even when empty, or
        // when rows exist and no refresh is asked for.
        if (params == null || source == FetchOptions.CacheFirst || (cached.isNotEmpty() && !source.refreshes())) {
            return cached.map { it.toDomain() }
        }
        // Favourite flags exist only in the cache, so they are carried over by id: cached {3
        // favourite, 5} and remote {3, 7} store 3 as favourite and 7 as not.
        val favorites = cached.filter { it.isFavorite }.map { it.id }.toSet()
        val remote = service.getLocations(params.ownerId).map { it.toDomain(it.id in favorites) }
        locationDao.storeLocations(remote)
        // The list is read back from the cache so the result is sorted by ORDER, as the flow would
        // emit it.
        return locationDao.getLocations(ORDER, -1).map { it.toDomain() }
    }

    override fun getLocation(gymId: Int, source: FetchOptions?): Flow<LocationInfoEntity?> =
        locationInfoDao.observeWapLocationInfo(gymId)
            .onStart { getLocationSuspend(gymId, source) }
            .map { it?.toClassSchedule() }

    override suspend fun getLocationSuspend(gymId: Int, source: FetchOptions?): LocationInfoEntity? {
        // The network is called only when a refresh is forced or the gym is not cached.
        if (source.refreshes() || locationInfoDao.getWapLocationInfo(gymId) == null) {
            locationInfoDao.storeWapInfo(service.getLocationInfo(gymId).toLocationInfo())
        }
        // This is null only if nothing is stored for gymId even after the fetch step.
        return locationInfoDao.getWapLocationInfo(gymId)?.toClassSchedule()
    }

    override suspend fun getOwnerSettings(ownerId: Int): AccountState =
        service.getOwnerSettings(ownerId).toAccountState(ownerId)

    private suspend fun refreshSettings(ownerId: Int): GlobalSettingsEntity {
        val settings = getOwnerSettings(ownerId).appSettings
        settingsDao.saveSettings(settings)
        return settings
    }

    /**
     * Null and CacheFirst do not refresh; RefreshMode and any CachePolicy instance do.
     */
    private fun FetchOptions?.refreshes() = this == FetchOptions.RefreshMode || this is FetchOptions.CachePolicy

    private fun WapLocationResponse.toDomain(isFavorite: Boolean) = LocationEntity(
        id = id, locationName = name, country = country, city = city, state = state, address = address,
        siteId = siteId, locationId = locationId, latitude = latitude, longitude = longitude, isFavorite = isFavorite,
    )

    companion object {
        private val ORDER = listOf("location_name" to true)
    }
}
