/*
 * Shows a Compose screen inside a fragment where the user picks add-ons for a pending appointment,
 * then starts a booking request and moves on once it settles. The add-on list is seeded from the
 * activity-scoped pending view model and edited in the fragment's own add-on view model.
 * Continuing copies the edited list back before the request starts. The isBookingPending flag
 * links the click that starts a request to the LiveData observer, so only requests started here
 * lead to navigation or an error toast.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import addon.AddOnItem
import addon.AddOnListState
import addon.AddOnViewState
import app.analytics.ScreenAnalytics
import app.analytics.AnalyticsConfig.ActionEvents
import app.analytics.AnalyticsConfig.ElementNames
import app.analytics.AnalyticsConfig.EventParams
import app.analytics.AnalyticsConfig.ScreenIds
import app.analytics.AnalyticsConfig.Screens
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.cart.model.CartState
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.buttons.BrandButton
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.core.compose.toolbars.TopBar
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.AppointmentAddOnViewModel
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.PendingAppointmentViewModel
import com.weldaza.fma.feature.location.util.showAsBottomSheet
import com.weldaza.fma.views.fragments.BaseFragment
import com.galrelor.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import org.koin.androidx.viewmodel.ext.android.viewModel

class AppointmentAddOnFragment : BaseFragment() {

    /**
     * Obtained through Koin and scoped to this fragment, so selections made here live only as long
     * as the fragment unless copied into pendingViewModel.
     */
    private val addOnViewModel: AppointmentAddOnViewModel by viewModel()

    /**
     * Scoped to the hosting activity, so its pending service data and add-on list are shared with
     * the other booking screens.
     */
    private val pendingViewModel: PendingAppointmentViewModel by activityViewModels()
    /**
     * Set only in continueToBooking and cleared by navigateToNext and showMissingDetailsError; a
     * new fragment instance starts with false, so a result arriving after recreation is ignored.
     */
    private var isBookingPending = false

    /**
     * The cart observer is registered before the view is built. When attachAddOns returns true for
     * a CartV2Response, the fragment does not navigate and the flag stays set, so the next settled
     * state is handled again.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Once a booking request started here has finished, move on or report the failure
        addOnViewModel.getCartStateWithFlag().observe(viewLifecycleOwner) { (state, pending) ->
            if (!pending && isBookingPending) {
                // Only a CartV2Response counts as success. Any other settled state, including an
                // earlier error, is reported as missing details. The new cart's appointment gets the
                // chosen add-ons first.
                when (state) {
                    is CartState.CartV2Response -> if (!addOnViewModel.attachAddOns(state.cart)) navigateToNext()
                    else -> showMissingDetailsError()
                }
            }
        }

        // Read once per view creation; the back and continue analytics reuse this count, so they
        // report the list size at creation rather than after later edits.
        val initialState = pendingViewModel.addOnListState
        addOnViewModel.setAddOnList(initialState)

        ScreenAnalytics.trackScreenView(
            screenName = Screens.instance.appointmentAddOns,
            elementName = ElementNames.instance.appointmentBooking,
            screenId = ScreenIds.instance.schedule,
            additionalParams = mapOf(
                EventParams.instance.numberOfAvailableStaff to initialState.items.size
            )
        )

        // Disposing on the view tree lifecycle ties the composition to the fragment's view, so it
        // is torn down when that view is destroyed.
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    val snackbarHostState = remember { SnackbarHostState() }
                    // Recomposes whenever addOnListFlow emits; both the button's loading state and
                    // the list content come from this value.
                    val addOnListState = addOnViewModel.addOnListFlow.collectAsState()

                    // The title falls back to the generic add-ons string when there is no pending
                    // service or it has no name. Back resets the focused index to 0 and clears the
                    // shared pending data before popping, so returning later starts fresh.
                    Scaffold(
                        topBar = {
                            val title = pendingViewModel.pendingServiceData?.serviceName
                                ?: stringResource(R.string.fma_book_appointment_addons_title)

                            TopBar(
                                title = title,
                                onBackClick = {
                                    ScreenAnalytics.trackAction(
                                        BreadcrumbType.INTERACTION,
                                        ScreenIds.instance.appointmentAddOns,
                                        ActionEvents.instance.back,
                                        initialState.items.size,
                                        addOnViewModel.cartId,
                                        addOnViewModel.cartTotal
                                    )
                                    addOnViewModel.setFocusedIndex(0)
                                    pendingViewModel.clear()
                                    findNavController().popBackStack()
                                }
                            )
                        },
                        bottomBar = {
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                color = MaterialTheme.colors.surface,
                                shadowElevation = 12.dp
                            ) {
                                // Read during composition, so the click handler sees the value
                                // from the last recomposition: while the list is Loading, clicks
                                // do nothing and a spinner replaces the label.
                                val isLoading = addOnListState.value is AddOnListState.Loading
                                BrandButton(
                                    onClick = {
                                        if (!isLoading) {
                                            ScreenAnalytics.trackAction(
                                                BreadcrumbType.INTERACTION,
                                                ScreenIds.instance.appointmentAddOns,
                                                ActionEvents.instance.continueAction,
                                                initialState.items.size,
                                                addOnViewModel.cartId,
                                                addOnViewModel.cartTotal
                                            )
                                            continueToBooking()
                                        }
                                    },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(16.dp)
                                ) {
                                    if (isLoading) {
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(20.dp),
                                            color = MaterialTheme.colors.onPrimary,
                                            strokeWidth = 2.dp
                                        )
                                    } else {
                                        Text(text = stringResource(R.string.continue_to_booking))
                                    }
                                }
                            }
                        },
                        snackbarHost = { SnackbarHost(snackbarHostState) }
                    ) { padding ->
                        addOnScaffoldContent(
                            padding = padding,
                            addOnListState = addOnListState,
                            onAddOnViewStateChange = { handleAddOnViewState(it) },
                            onSeeMoreClick = { addOn -> showAddOnDetails(addOn) }
                        )
                    }
                }
            }
        }
    }

    /**
     * The edited list is copied to the shared view model first, so it is kept even when the method
     * returns early. With no pending service data it returns silently and the flag stays false.
     */
    private fun continueToBooking() {
        pendingViewModel.setAddOnListState(addOnViewModel.addOnListFlow.value)
        val data = pendingViewModel.pendingServiceData ?: return

        // Client, staff and service ids must all be present and non-empty; for example a staff
        // entry whose id is "" shows the error and starts no request.
        if (data.clientIdData?.id.isNullOrEmpty() ||
            data.staffIdData?.id.isNullOrEmpty() ||
            data.serviceId.isNullOrEmpty()
        ) {
            showMissingDetailsError()
            return
        }

        // The flag is set before loadAddOns so that a settled cart state emitted during that call
        // is already treated as the answer to this request.
        isBookingPending = true
        addOnViewModel.loadAddOns(data)
    }

    /**
     * Clearing the flag first means later cart updates no longer trigger navigation.
     */
    private fun navigateToNext() {
        isBookingPending = false
        findNavController().navigate(CartInteractor.instance.continueToBooking())
    }

    /**
     * Clears the flag so later cart emissions are ignored, and turns off submission through the
     * add-on view model before showing the toast.
     */
    private fun showMissingDetailsError() {
        isBookingPending = false
        addOnViewModel.setSubmitEnabled(false)
        Toast.makeText(requireContext(), R.string.missing_booking_details, Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Selected only forwards the item, while Updated also logs a select event under the list
     * screen id before updating it.
     */
    private fun handleAddOnViewState(state: AddOnViewState) {
        when (state) {
            is AddOnViewState.Selected -> addOnViewModel.selectAddOn(state.addOn)
            is AddOnViewState.Updated -> {
                ScreenAnalytics.trackEvent(
                    BreadcrumbType.INTERACTION,
                    ScreenIds.instance.list, ActionEvents.instance.select
                )
                addOnViewModel.updateAddOn(state.addOn)
            }
        }
    }

    /**
     * The see-more event is logged when the sheet opens. Choosing from the sheet dismisses it
     * first, then logs a select event and selects the add-on given to this method, ignoring the
     * callback's argument; cancel only dismisses.
     */
    private fun showAddOnDetails(addOn: AddOnItem) {
        ScreenAnalytics.trackEvent(
            BreadcrumbType.INTERACTION,
            ScreenIds.instance.appointmentAddOns,
            ActionEvents.instance.seeMore
        )
        showAsBottomSheet { dismiss ->
            AddOnDetailsSheetContent(
                addOn = addOn,
                onSelect = { _ ->
                    dismiss()
                    ScreenAnalytics.trackEvent(
                        BreadcrumbType.INTERACTION,
                        ScreenIds.instance.bottomSheet,
                        ActionEvents.instance.select
                    )
                    addOnViewModel.selectAddOn(addOn)
                },
                onCancel = { dismiss() }
            )
        }
    }
}
