/*
 * Sends a check-in through the view model, passing the site id as a string along with the visit
 * id.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import checkin.CheckInRequest

internal class CheckInAction(
    private val viewModel: ClassDetailViewModel,
    private val siteId: Int,
    private val visitId: Long,
) {
    suspend operator fun invoke() {
        viewModel.checkIn(CheckInRequest(siteId.toString(), visitId))
    }
}
