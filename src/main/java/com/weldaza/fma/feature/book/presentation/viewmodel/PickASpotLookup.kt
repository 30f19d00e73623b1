/*
 * Checks spot availability for the configured class and, if a spot is free, books it with the spot
 * id from a Reserved class state. A failed check or a non-Available result posts UnavailableSpot.
 * On every path that returns normally, the result is published before onPickASpotFinished runs.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.weldaza.fma.core.domain.BookingState2
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.feature.home.presentation.PickASpotState
import com.galrelor.pickaspot.domain.PickASpotResult
import com.galrelor.pickaspot.domain.SpotId
import com.galrelor.pickaspot.ui.param.ClassConfiguration
import kotlin.coroutines.cancellation.CancellationException

internal class PickASpotLookup(
    private val applyLiveData: MediatorLiveData<PickASpotResult>,
    private val viewModel: ClassDetailViewModel,
    private val classConfiguration: ClassConfiguration,
    private val classEntity: ClassEntity,
) {
    suspend operator fun invoke() {
        val spotResult = try {
            viewModel.spotUseCase.checkAvailability(
                classConfiguration.classInstanceId,
                classConfiguration.classLocation
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of the lookup being reported
            // as an unavailable spot.
            throw e
        } catch (e: Exception) {
            viewModel.actionUiState.postValue(PickASpotState.UnavailableSpot)
            PickASpotResult.Unavailable
        }

        if (spotResult is PickASpotResult.Available) {
            val reserved = classEntity.bookabilityState as? BookingState2.Reserved
            // Booking happens only for a Reserved state; any other state books nothing, but the
            // Available result is still published below.
            reserved?.let { viewModel.bookWithConfiguration(SpotId(it.spotId.toString()), classConfiguration) }
        } else {
            viewModel.actionUiState.postValue(PickASpotState.UnavailableSpot)
        }
        applyLiveData.value = spotResult
        viewModel.onPickASpotFinished()
    }
}
