package com.weldaza.fma.feature.book.domain.interactor

import classsettings.ClassSettings
import com.weldaza.fma.core.data.remote.service.UserVisitsService
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The class detail settings of the selected location, read again when the selection changes:
 * cancelling (and late cancelling) and adding classes to the calendar as the location's settings
 * allow them, the rest as DEFAULT.
 */
class GetClassSettings(
    private val getSelectedLocation: GetSelectedLocation,
    private val userVisitsService: UserVisitsService,
) {
    operator fun invoke(): Flow<ClassSettings> = getSelectedLocation().map { location ->
        val settings = userVisitsService.getLocationSettings(location.locationId.toString())
        ClassSettings.DEFAULT.copy(
            isCancellationEnabled = settings.enableCancelReservation,
            isLateCancelEnabled = settings.enableCancelReservation,
            isCalendarEnabled = settings.trainerProfile,
        )
    }
}
