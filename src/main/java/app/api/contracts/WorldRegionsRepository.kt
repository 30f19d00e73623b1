package app.api.contracts

import com.weldaza.fma.core.domain.ProvinceRegion
import request.RegionsRequest

/**
 * The states and provinces of a country; null or empty when the country lists none.
 */
interface WorldRegionsRepository {
    suspend fun getRegions(request: RegionsRequest): List<ProvinceRegion>?
}
