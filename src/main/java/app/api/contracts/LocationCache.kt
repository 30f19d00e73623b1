/*
 * Contract for a list of LocationEntity that can be set, fetched once by suspending, observed as a
 * Flow, or cleared.
 */
package app.api.contracts

import com.weldaza.fma.core.domain.LocationEntity
import kotlinx.coroutines.flow.Flow

interface LocationCache {
    suspend fun fetchLocations(): List<LocationEntity>

    fun setLocations(locations: List<LocationEntity>)

    fun observeLocations(): Flow<List<LocationEntity>>

    fun clear()
}
