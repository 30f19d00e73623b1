package com.weldaza.fma.feature.book.presentation.viewmodel

import com.android.volley.NoConnectionError
import com.weldaza.fma.core.data.remote.exception.NoNetworkException
import com.weldaza.fma.core.domain.BookingState2
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.feature.book.presentation.ClassDetailData
import emptystate.EmptyScreenData

internal class LoadClassResultHandler(
    private val viewModel: ClassDetailViewModel,
    private val onLoaded: ((ClassEntity) -> Unit)?,
) {
    suspend operator fun invoke(result: FunctionalResult<ClassDetailData>) {
        // Any other result kind is ignored. Loading stops in every case, after success or failure
        // handling.
        when (result) {
            is FunctionalResult.Success -> handleSuccess(result.value.classEntity)
            is FunctionalResult.Failure -> handleFailure(result.error)
            else -> Unit
        }
        viewModel.stopLoading()
    }

    private suspend fun handleSuccess(classEntity: ClassEntity) {
        viewModel.classEntityLiveData.postValue(classEntity)
        viewModel.headerViewModel.bind(classEntity)
        viewModel.userViewModel.bind(classEntity)
        viewModel.staffViewModel.bind(classEntity.instructor, classEntity.assistants)
        viewModel.locationViewModel.bind(classEntity.location)
        viewModel.descriptionViewModel.bind(classEntity)
        viewModel.setPendingText(classEntity.location.locationName)
        // The pending text was just set from the location name. handleClassEntity runs only for a
        // Reserved class whose text is non-empty.
        if (classEntity.bookabilityState is BookingState2.Reserved && !viewModel.viewState.pendingText.isNullOrEmpty()) {
            viewModel.handleClassEntity(classEntity)
        }
        // Checks what classDetailLiveData already holds. The postValue calls above are delivered
        // later, on the main thread.
        if (viewModel.classDetailLiveData.value?.isBookable() == true) {
            viewModel.actionEvents.postValue(classEntity)
        }
        // onLoaded is optional and runs only after every binding is done.
        onLoaded?.invoke(classEntity)
    }

    private fun handleFailure(error: Throwable) {
        when (error) {
            is NoNetworkException, is NoConnectionError -> viewModel.emptyScreenViewModel.hideEmptyState()
            else -> viewModel.emptyScreenViewModel.showEmptyState(
                EmptyScreenData(2132017415, showScrollIndicator = true),
            )
        }
        viewModel.loadingLiveData.postValue(true)
    }
}
