/*
 * Applies the result of loading class details to the class detail view model. On success the
 * entity goes to the header, user, staff, location and description sub-view-models, and follow-up
 * handling may run. On failure the error type decides what the empty screen shows. Any other
 * result does nothing, and loading is stopped after every branch.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import com.android.volley.NoConnectionError
import com.weldaza.fma.R
import com.weldaza.fma.core.data.remote.exception.NoNetworkException
import com.weldaza.fma.core.domain.BookabilityState
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.canSignUp
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.feature.book.presentation.ClassDetailData
import emptyscreen.InitData

internal class LoadClassResultHandler(
    private val viewModel: ClassDetailViewModel,
    private val onLoaded: ((ClassEntity) -> Unit)?,
) {
    suspend operator fun invoke(result: FunctionalResult<ClassDetailData>) {
        when (result) {
            is FunctionalResult.Success -> handleSuccess(result.value.classEntity)
            is FunctionalResult.Failure -> handleFailure(result.error)
            else -> Unit
        }
        viewModel.stopLoading()
    }

    private suspend fun handleSuccess(classEntity: ClassEntity) {
        viewModel.classEntityLiveData.postValue(classEntity)
        viewModel.classHeaderViewModel.setClassEntity(classEntity)
        viewModel.classUserViewModel.setEntity(classEntity)
        viewModel.classStaffViewModel.setStaffAndAssistants(classEntity.instructor, classEntity.assistants)
        viewModel.classLocationViewModel.setLocation(classEntity.location)
        viewModel.classDescriptionViewModel.bind(classEntity)
        viewModel.setPendingText(classEntity.location.name)
        // Reserved-class handling runs only when the view model has a class name; a null or empty
        // name skips it.
        if (classEntity.bookabilityState is BookabilityState.Reserved && !viewModel.className.isNullOrEmpty()) {
            viewModel.handleClassEntity(classEntity)
        }
        // This checks the view model's own class data, not the entity passed in, before it posts
        // the class event.
        if (viewModel.getClassEntityData().value?.canSignUp == true) {
            viewModel.postClassEvent(classEntity)
        }
        // The optional callback runs last, after every sub-view-model already holds the new
        // entity.
        onLoaded?.invoke(classEntity)
    }

    private fun handleFailure(error: Throwable) {
        // Connectivity errors only hide the empty state; any other error shows the load-error
        // message with a button.
        when (error) {
            is NoNetworkException, is NoConnectionError -> viewModel.emptyScreenViewModel.hideEmptyState()
            else -> viewModel.emptyScreenViewModel.showError(
                InitData(R.string.class_detail_load_error, showButton = true),
            )
        }
        viewModel.loadingLiveData.postValue(true)
    }
}
