/*
 * Maps a LoginStatus onto the HomeViewModel's loading flag and onto its title and empty-state
 * string resources.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

import com.weldaza.fma.R
import com.weldaza.fma.feature.profile.domain.LoginStatus

fun HomeViewModel.applyLoginStatus(status: LoginStatus) {
    // True only for AUTHENTICATED; every other status posts false.
    loadingState.postValue(status == LoginStatus.AUTHENTICATED)

    if (status == LoginStatus.AUTHENTICATED) {
        titleResId.postValue(R.string.no_available_classes_for_now)
        emptyStateResId.postValue(R.string.demoing_to_guest_user)
    } else {
        titleResId.postValue(R.string.demoing_to_guest_user)
        emptyStateResId.postValue(R.string.no_available_classes_for_now)
    }
}
