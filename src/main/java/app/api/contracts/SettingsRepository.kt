package app.api.contracts

import com.weldaza.fma.core.domain.AccountState
import com.weldaza.fma.core.domain.GlobalSettingsEntity
import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.core.domain.LocationInfoEntity
import kotlinx.coroutines.flow.Flow
import paging.PageRequest

/**
 * Most lookups have a Flow form and a suspend form with the same arguments. getLocationSuspend has
 * no default for source, so it must be passed, even as null, while getLocation defaults it. The
 * location list params may be null. Single-location results are nullable, so callers must handle a
 * gym id with no result.
 */
interface SettingsRepository {

    /**
     * @return GlobalSettingsEntity specified by [ownerId]
     * @param source Used to determine the origin of the method's fetch request
     */
    fun getGlobalSettings(
        ownerId: Int,
        source: FetchOptions? = null
    ): Flow<GlobalSettingsEntity>

    /**
     * @return GlobalSettingsEntity specified by [ownerId]
     * @param source Used to determine the origin of the method's fetch request
     */
    suspend fun getGlobalSettingsSuspend(
        ownerId: Int,
        source: FetchOptions? = null
    ): GlobalSettingsEntity

    /**
     * @return a list of locations matching [params]
     * @param source Used to determine the origin of the method's fetch request
     */
    fun getLocationList(params: PageRequest?, source: FetchOptions? = null): Flow<List<LocationEntity>>

    /**
     * @return a list of locations matching [params]
     * @param source Used to determine the origin of the method's fetch request
     */
    suspend fun getLocationListSuspend(params: PageRequest?, source: FetchOptions? = null): List<LocationEntity>

    /**
     * @return LocationInfoEntity specified by [gymId]
     * @param source Used to determine the origin of the method's fetch request
     */
    fun getLocation(gymId: Int, source: FetchOptions? = null): Flow<LocationInfoEntity?>

    /**
     * @return LocationInfoEntity specified by [gymId]
     * @param source Used to determine the origin of the method's fetch request
     */
    suspend fun getLocationSuspend(gymId: Int, source: FetchOptions?): LocationInfoEntity?

    suspend fun getOwnerSettings(ownerId: Int): AccountState
}
