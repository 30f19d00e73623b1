package com.weldaza.fma.feature.location.domain.interactor

import app.api.contracts.SettingsRepository
import com.weldaza.fma.core.domain.GlobalSettingsEntity
import com.weldaza.fma.core.domain.Transformer
import owner.GetOwnerId
import kotlinx.coroutines.flow.Flow

/**
 * Loads the [GlobalSettingsEntity] for the current owner id, either once or as a [Flow].
 */
class GetGlobalSettings(
    private val locationRepository: SettingsRepository,
    private val getOwnerId: GetOwnerId
) : Transformer<Unit, Flow<GlobalSettingsEntity>> {

    /**
     * Single suspend read; the owner id is resolved on every call.
     */
    suspend fun fetchWapLocations() =
        locationRepository.getGlobalSettingsSuspend(getOwnerId())

    /**
     * The owner id is resolved once, when the flow is built, so the flow stays bound to that
     * owner.
     */
    override fun invoke(param: Unit?): Flow<GlobalSettingsEntity> =
        locationRepository.getGlobalSettings(getOwnerId())
}
