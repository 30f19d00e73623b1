/*
 * Shows the selected location's appointment services as tappable rows and lets the user pick a
 * staff member's time. onViewCreated turns the selected location into a standard id, stores it in
 * locationId and fills services. The Compose tree reads the services and staff states, so each new
 * value redraws the list. A tap on a service loads its staff into staff, and showStaff and book
 * pass locationId as it stands at that moment. A tap on a time fills the activity-scoped
 * PendingAppointmentViewModel and only then navigates, so the next screen finds the data ready.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import addon.AddOnListState
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.lorrenor.consplat.data.AppointmentService
import com.lorrenor.consplat.data.StaffMember
import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.lorrenor.consplat.networking.ConsPlatClient
import com.lorrenor.consplat.networking.util.ApiResult
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.core.domain.interactor.GetStandardId
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.IdData
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.PendingAppointmentViewModel
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.PendingServiceData
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.toItem
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import java.time.LocalDateTime
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import time.DateFormats

/**
 * The book tab's page for an appointment tab (see [app.tabs.TabPagerAdapter]), in its plainest
 * form: the appointment services bookable online at the selected location (the location's standard
 * id names its business). A service shows the staff who perform it with their open times; a time
 * goes on to the service's add-ons ([AppointmentAddOnFragment], nav_appointment) for the client the
 * app books for.
 */
class BookAppointmentFragment : Fragment() {

    private val consPlatClient: ConsPlatClient by inject()
    private val getSelectedLocation: GetSelectedLocation by inject()
    private val getStandardId: GetStandardId by inject()
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId by inject()
    /**
     * Scoped to the activity, so the screen reached through nav_appointment sees the same instance
     * that book fills.
     */
    private val pendingViewModel: PendingAppointmentViewModel by activityViewModels()
    /**
     * Stays empty until the coroutine in onViewCreated sets it, and it is left empty when the
     * location has no standard id.
     */
    private var locationId = ""
    private val services = mutableStateOf(emptyList<AppointmentService>())
    /**
     * Holds the one service whose staff are shown, with that staff list. It is null until a
     * service is tapped, and each tap replaces the pair, so at most one service is expanded.
     */
    private val staff = mutableStateOf<Pair<AppointmentService, List<StaffMember>>?>(null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply {
            setContent {
                AppTheme {
                    Column(Modifier.verticalScroll(rememberScrollState())) {
                        // Each row joins only the parts that are present with " · ". For example,
                        // a name of "Massage", a duration of 60 and a price of 45.0 give "Massage
                        // · 60 min · $45.00", and a null duration or price is dropped.
                        services.value.forEach { service ->
                            val price = service.price?.let { "$%.2f".format(it) }
                            Text(
                                listOfNotNull(service.name, service.defaultDuration?.let { "$it min" }, price).joinToString(" · "),
                                Modifier.fillMaxWidth().clickable { showStaff(service) }.padding(16.dp),
                            )
                            // The staff rows appear only under the service equal to the stored
                            // pair's first element.
                            staff.value?.takeIf { it.first == service }?.second?.forEach { member ->
                                Text(member.name.orEmpty(), Modifier.padding(horizontal = 24.dp))
                                // Each open time is parsed as an ISO local date-time for display,
                                // while book receives the raw string unchanged.
                                member.openTimes.orEmpty().forEach { time ->
                                    val start = LocalDateTime.parse(time)
                                    Text(
                                        "${start.format(DateFormats.shortDayMonthDateFormatter)} ${start.format(DateFormats.shortTimeFormatter)}",
                                        Modifier.clickable { book(service, member, time) }.padding(horizontal = 32.dp, vertical = 8.dp),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The work is tied to the view's lifecycle, so it is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val location = getSelectedLocation.fetchSelectedLocation()
            // With no standard id for the location, the coroutine returns here and services stays
            // empty.
            locationId = getStandardId(location.locationId.toString() to StandardIdSourceKeys.LOCATION)?.standardId ?: return@launch
            // A failed call gives an empty list. A service is kept only when bookableOnline is
            // exactly true (a null counts as no) and its locationIds contain this location's
            // standard id.
            services.value = (consPlatClient.getAppointmentServices(locationId) as? ApiResult.Success)?.data.orEmpty()
                .filter { it.bookableOnline == true && locationId in it.locationIds.orEmpty() }
        }
    }

    /**
     * A failed staff call still records the service, paired with an empty staff list.
     */
    private fun showStaff(service: AppointmentService) = viewLifecycleOwner.lifecycleScope.launch {
        val group = (consPlatClient.getAppointmentStaff(locationId, service.id.orEmpty()) as? ApiResult.Success)?.data
        staff.value = service to group?.staff.orEmpty()
    }

    /**
     * The add-ons are fetched first, and a failure hands over an empty list.
     */
    private fun book(service: AppointmentService, member: StaffMember, time: String) = viewLifecycleOwner.lifecycleScope.launch {
        val addOns = (consPlatClient.getAppointmentAddOns(locationId, service.id.orEmpty()) as? ApiResult.Success)?.data.orEmpty()
        // Clears whatever an earlier booking left in the shared model before it is filled again.
        pendingViewModel.clear()
        // The staff id and the selected identity's user id are wrapped in IdData, and the time
        // stays the raw open-time string.
        pendingViewModel.pendingServiceData = PendingServiceData(
            service.name, service.id, locationId, time, IdData(member.id), IdData(getSelectedIdentityUserId()?.value),
        )
        // The add-ons go in as content with none selected, since toItem's isSelected defaults to
        // false.
        pendingViewModel.setAddOnListState(AddOnListState.Content(addOns.map { it.toItem() }))
        findNavController().navigate(R.id.nav_appointment)
    }
}
