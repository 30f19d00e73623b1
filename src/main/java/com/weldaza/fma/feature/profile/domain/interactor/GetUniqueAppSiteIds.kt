/*
 * Runs a location search built with default request values through getWapLocations and keeps only
 * each result's site id, as a set, so locations sharing a site id yield one entry.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.UseCase
import com.weldaza.fma.feature.navigation.domain.interactor.GetWapLocations
import locationsearch.LocationSearchRequest

class GetUniqueAppSiteIds(
    private val getWapLocations: GetWapLocations,
) : UseCase<Unit, Set<SiteId>> {
    override suspend fun invoke(param: Unit): Set<SiteId> {
        val locations = getWapLocations.asSuspending(LocationSearchRequest())
        return locations.map { SiteId(it.siteId) }.toSet()
    }
}
