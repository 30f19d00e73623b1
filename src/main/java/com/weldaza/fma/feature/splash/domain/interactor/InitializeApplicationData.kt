/*
 * Saves the chosen gym id, then refreshes the owner's location list and global settings from the
 * network. It reports Success, or Failure wrapping the exception.
 */
package com.weldaza.fma.feature.splash.domain.interactor

import app.api.contracts.FetchOptions
import app.api.contracts.SettingsRepository
import appstate.LocationPickerState
import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import kotlin.coroutines.cancellation.CancellationException
import owner.GetOwnerId
import paging.PageRequest

/**
 * Makes the chosen location the selected gym and loads the owner's locations and settings afresh
 * for it.
 */
class InitializeApplicationData(
    private val saveGymId: SaveGymId,
    private val settingsRepository: SettingsRepository,
    private val getOwnerId: GetOwnerId,
) {
    /**
     * Both subclasses carry the id that gets saved. LocationSelection passes its location id
     * through as gymId.
     */
    sealed class Params(val gymId: Long) {
        class SelectGym(gymId: Long) : Params(gymId)
        class LocationSelection(locationId: Long) : Params(locationId)
    }

    /**
     * The steps run in sequence. If one throws, the later ones are skipped, and an id already
     * saved by the first step stays saved.
     */
    suspend operator fun invoke(params: Params): LocationPickerState = try {
        saveGymId(params.gymId)
        val ownerId = getOwnerId()
        settingsRepository.getLocationListSuspend(PageRequest(ownerId), FetchOptions.RefreshMode)
        settingsRepository.getGlobalSettingsSuspend(ownerId, FetchOptions.RefreshMode)
        LocationPickerState.Success
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that coroutine cancellation is not turned into a Failure by
        // the general catch below.
        throw e
    } catch (e: Exception) {
        LocationPickerState.Failure(e)
    }

    suspend fun execute(params: Params): LocationPickerState = invoke(params)
}
