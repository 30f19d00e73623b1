/*
 * Routes a home-modules fetch result: success goes to loadModules with the forceRefresh flag, and
 * failure posts an error state that carries the cause.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

import com.weldaza.fma.core.domain.HomeEntity
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.feature.home.presentation.HomeModulesState

suspend fun HomeViewModel.handleModulesResult(
    result: FunctionalResult<List<HomeEntity>>,
    forceRefresh: Boolean
) {
    when (result) {
        is FunctionalResult.Success -> loadModules(result.value, forceRefresh)
        is FunctionalResult.Failure -> {
            uiState.postValue(HomeModulesState.HomeModules(result.cause))
            modulesLoading.postValue(false)
        }
    }
    // Runs after both branches, including after loadModules suspends and returns.
    setModulesLoading(false)
}
