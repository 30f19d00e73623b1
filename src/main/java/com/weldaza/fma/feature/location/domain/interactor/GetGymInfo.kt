/*
 * Exposes one gym's location info in two ways: a one-shot suspending fetch, and a stream that
 * follows a flow of ids. Ids are narrowed to Int before reaching the repository.
 */
package com.weldaza.fma.feature.location.domain.interactor

import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.LocationInfoEntity
import app.api.contracts.FetchOptions
import app.api.contracts.SettingsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.transformLatest

class GetGymInfo(
    private val repository: SettingsRepository,
) : FlowUseCase<Flow<Long>?, LocationInfoEntity> {

    suspend fun fetchGymInfo(id: Long, forceRefresh: Boolean = false): LocationInfoEntity {
        // checkNotNull turns a missing location into an IllegalStateException. forceRefresh passes
        // FetchOptions.RefreshMode; otherwise null options are passed.
        return checkNotNull(repository.getLocationSuspend(id.toInt(), if (forceRefresh) FetchOptions.RefreshMode else null))
    }

    /**
     * transformLatest cancels the previous id's stream when a new id arrives, and null entries are
     * dropped. A null param fails at once.
     */
    override operator fun invoke(param: Flow<Long>?): Flow<LocationInfoEntity> = param
        ?.transformLatest { id ->
            emitAll(repository.getLocation(id.toInt()).filterNotNull())
        } ?: error("param cannot be null")
}
