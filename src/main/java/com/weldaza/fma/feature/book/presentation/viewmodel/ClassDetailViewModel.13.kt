package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.ViewModel
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.galrelor.pickaspot.domain.ReservationId
import com.galrelor.pickaspot.domain.Spot
import com.galrelor.pickaspot.domain.SpotId
import com.galrelor.pickaspot.domain.usecase.GetReservation
import com.galrelor.pickaspot.domain.usecase.IsPickASpotClass
import org.joda.time.DateTime

/**
 * Takes constructor arguments, so it cannot be built by the default ViewModel factory, which needs
 * a no-argument constructor; a custom factory or injector must supply all four.
 */
class ClassDetailViewModel(
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId,
    private val getSubscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo,
    private val isPickASpotClass: IsPickASpotClass,
    private val getReservation: GetReservation
) : ViewModel() {

    /**
     * Every field has a default, so ClassDetailViewState() is a valid empty state. Fields are vars
     * and equals/hashCode cover all of them, so changing one in place alters equality.
     * activityIsAvailable null is a third state apart from false, as spots null is apart from an
     * empty set.
     */
    data class ClassDetailViewState(
        var classId: String? = null,
        var classScheduleId: String? = null,
        var activityCanceled: Boolean = false,
        var activityFromRecurrence: Boolean = false,
        var activityMaxCapacity: Int = 0,
        var activityTotalRegistered: Int = 0,
        var activityWaitlistAvailable: Boolean = false,
        var activityTotalOnWaitlist: Int = 0,
        var activityIsAvailable: Boolean? = null,
        var activityLocationId: String? = null,
        var startDateTime: DateTime? = null,
        var endDateTime: DateTime? = null,
        var reservationId: String? = null,
        var classServiceName: String? = null,
        var isBookedOnline: Boolean = false,
        var isWaitlisted: Boolean = false,
        var removedOn: Boolean = false,
        var readyToBook: Boolean = false,
        var isKioskRequest: Boolean = false,
        var spots: Set<Spot>? = null,
        var reserveSingleSpot: Boolean = false,
        var hasRequiredClientInfo: Boolean = false,
        var serviceIdFromRecurrence: String? = null,
        var groupName: String? = null,
        var postRegistrationIntegrationUrl: String? = null,
        var hasRequiredClientInfoForPostRegistration: Boolean = false,
    )

    // A spot reservation that has been started but not yet confirmed.
    data class UnconfirmedSpotReservation(
        var reservationId: ReservationId? = null,
        var spotId: SpotId? = null,
        var spotUrl: String? = null,
        var groupName: String? = null,
    )
}
