package com.weldaza.fma.feature.home.presentation

/**
 * The home screen's state apart from its modules: a failure to load them.
 */
sealed class HomeUiState {
    data class Failure(val cause: Throwable) : HomeUiState()
}
