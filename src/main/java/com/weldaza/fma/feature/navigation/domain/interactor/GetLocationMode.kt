package com.weldaza.fma.feature.navigation.domain.interactor

import app.api.contracts.SettingsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import owner.GetOwnerId
import paging.PageRequest

/**
 * Whether the owner has several locations to pick from (the location picker is shown).
 */
class GetLocationMode(
    private val settingsRepository: SettingsRepository,
    private val getOwnerId: GetOwnerId,
) {
    operator fun invoke(): Flow<Boolean> =
        settingsRepository.getLocationList(PageRequest(getOwnerId())).map { it.size > 1 }
}
