/*
 * Shows one class's details and handles the booking-related interactions on that screen: booking,
 * waitlist, cancel, check-in, calendar, sharing, guests, spot picking and checkout. onViewCreated
 * starts the load through ClassDetailViewModel using the navigation arguments. It then observes
 * the view model's LiveData streams and turns each emitted action, error or state into a dialog,
 * snackbar, bottom sheet, navigation or launched activity. Results come back through
 * fragment-result listeners registered in onCreate and through activity-result launchers declared
 * as fields, and these either call into the view model or start a further screen. The
 * activity-scoped UserViewModel supplies the selected user and a refresh-required flag shared with
 * other screens, while development and product flags, above all EXIT_CLASS_DETAILS_POST_BOOKING,
 * decide whether finished bookings leave the screen or reload it.
 */
package com.weldaza.fma.feature.book

import analytics.AnalyticsTracker
import analytics.values.AnalyticsAction
import analytics.values.AnalyticsAttribute
import analytics.values.AnalyticsCategory
import analytics.values.AnalyticsEvent
import analytics.values.AnalyticsRegion
import analytics.values.AnalyticsScreen
import android.Manifest
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import bookingflow.BookingFlowState
import bookingoptions.state.BookingOptionsState
import checkin.CheckInReminder
import clientprofile.AllowCreateSubscriberClientProfileResult
import com.android.volley.VolleyError
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.core.compose.utils.colorToHex
import com.weldaza.fma.core.data.remote.exception.NoNetworkException
import com.weldaza.fma.core.domain.BookabilityState
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.UserCalendar
import com.weldaza.fma.core.domain.StaffRole
import com.weldaza.fma.core.domain.VisitTime
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.ProductFlags
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.exception.ApplicationException
import com.weldaza.fma.feature.authentication.AuthenticationActivity
import com.weldaza.fma.feature.authentication.AuthenticationActivityArgs
import com.weldaza.fma.feature.book.classes.toInitials
import com.weldaza.fma.feature.book.classes.presentation.ClassBookingUserSelected
import com.weldaza.fma.feature.book.domain.interactor.error.LocationPermissionsNotEnabledException
import com.weldaza.fma.feature.book.domain.interactor.error.OutsideCheckInRadiusException
import com.weldaza.fma.feature.book.domain.interactor.error.OutsideSignInWindowException
import com.weldaza.fma.feature.book.domain.interactor.error.PreciseLocationPermissionsNotEnabledException
import com.weldaza.fma.feature.book.presentation.ClassDetailAction.Booking
import com.weldaza.fma.feature.book.presentation.ClassDetailAction.Livestream
import com.weldaza.fma.feature.book.presentation.ClassDetailAction.PickASpot
import com.weldaza.fma.feature.book.presentation.ClassDetailError
import com.weldaza.fma.feature.book.presentation.FitmetrixData
import com.weldaza.fma.feature.book.presentation.showSwitchAndBookBottomSheet
import com.weldaza.fma.feature.book.presentation.viewmodel.BookingOptionsEvent
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassDetailViewModel
import com.weldaza.fma.feature.buy.BuyServicesActivity
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.feature.common.view.setupViewMore
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.feature.home.presentation.PickASpotState
import com.weldaza.fma.feature.location.util.showBookAGuest
import com.weldaza.fma.feature.location.util.showBookingConfirmation
import com.weldaza.fma.feature.location.util.showBookingOptions
import com.weldaza.fma.feature.location.util.showLocationPermissionsPrompt
import com.weldaza.fma.feature.location.util.showOutsideCheckInRadiusBottomSheet
import com.weldaza.fma.feature.navigation.showCallToCompleteProfile
import com.weldaza.fma.feature.navigation.showInfoDialog
import com.weldaza.fma.feature.profile.CallToCompleteProfileFragment
import com.weldaza.fma.feature.profile.EditProfileActivity
import com.weldaza.fma.feature.profile.presentation.GenericErrorDialogFragment
import com.weldaza.fma.feature.profile.presentation.NoConnectionDialogFragment
import com.weldaza.fma.util.NotificationPreferences
import com.weldaza.fma.util.cancelCheckInReminder
import com.weldaza.fma.util.scheduleCheckInReminder
import com.weldaza.fma.views.AddPaymentCardActivity
import com.weldaza.fma.views.CheckoutActivity
import com.weldaza.fma.views.fragments.BaseFragment
import com.weldaza.fma.views.viewmodels.CheckoutSelection
import com.weldaza.fma.views.viewmodels.CheckoutType
import com.weldaza.fma.views.viewmodels.AddToStartedCart
import com.google.android.material.snackbar.Snackbar
import com.lorrenor.consplat.data.enums.CartItem
import com.lorrenor.consplat.data.enums.GuestType
import com.galrelor.gatekeeper.GateKeeper
import com.galrelor.pickaspot.ui.PickASpotFragment
import com.galrelor.pickaspot.ui.param.toAndroid
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.androidx.navigation.NavigationController
import customtabs.branded
import app.classdetail.databinding.ClassDetailBinding
import time.formatDateTime
import time.profileDateFormat
import dialog.DialogBuilder
import util.safeLet
import html.htmlLink
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import logging.Logger
import mapping.toParcelable
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import rating.AppRating
import reporting.ErrorReporter
import share.createShareIntent

/**
 * Fragment that hosts class details.
 */
@Instrumented
class ClassDetailFragment : BaseFragment()
{
    // region other instance fields
    private var customTabsSession: CustomTabsSession? = null
    /**
     * Set in onViewCreated when the custom tabs service is bound, and kept so onDestroyView can
     * unbind it. The session field above stays null until the service connects, and
     * openFitmetrixUrl builds its intent with whatever session exists at that moment.
     */
    private var customTabsConnection: CustomTabsServiceConnection? = null

    /**
     * Non-null only between onCreateView and onDestroyView. Every use goes through ?., so
     * observers, dialog callbacks or coroutines that run after the view is gone do nothing instead
     * of touching a destroyed layout.
     */
    private var binding: ClassDetailBinding? = null

    /**
     * Holds classId, locationId, calendarSyncEnabled and entryPoint. Each reload
     * (refreshClassDetails, onAddClientRetry, the refreshState observer) reads them again, so a
     * reload always targets the same class and location as the first load.
     */
    private val args by navArgs<ClassDetailFragmentArgs>()
    /**
     * Fragment-scoped view model; it owns the class data and the decision logic whose outcomes
     * this fragment renders.
     */
    private val classDetailViewModel: ClassDetailViewModel by viewModel()
    /**
     * Activity-scoped, so the selected user, the family-booking state and setRefreshRequired(true)
     * are shared with other screens in the same activity. Those screens can then reload after a
     * booking change made here.
     */
    private val userViewModel: UserViewModel by activityViewModel()
    /**
     * Starts true and is set to false only in onBookingConflictConfirm. Once it is false, later
     * Booked actions refresh or leave the screen instead of showing the confirmation again.
     */
    private var isInitialBooking: Boolean = true
    // endregion

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Fragment-result listeners are registered in onCreate with the fragment as lifecycle
        // owner. This keeps them in place across view recreation and before any dialog can send
        // back a result.
        registerResultListeners()
        registerReservationResultListener()
    }

    /**
     * Inflates the data-binding layout, hands both view models to its binding variables and sets
     * the composable content of the top header.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ClassDetailBinding.inflate(inflater).apply {
            binding = this
            classDetailViewModel = this@ClassDetailFragment.classDetailViewModel
            userViewModel = this@ClassDetailFragment.userViewModel
            // The view's lifecycle owner lets LiveData expressions in the layout update while the
            // view exists and stop once it is destroyed.
            lifecycleOwner = viewLifecycleOwner
            // The header composable and the other composables below receive the fragment itself,
            // so they reach the view model and actions through the internal accessors further
            // down.
            topComposeView.setContent {
                AppTheme { ClassDetailHeader(this@ClassDetailFragment) }
            }
            // Both long text blocks get the collapsible view-more behaviour, tied to the view
            // lifecycle rather than the fragment's.
            descriptionLayout.descriptionText.setupViewMore(viewLifecycleOwner)
            descriptionLayout.prerequisiteNotes.setupViewMore(viewLifecycleOwner)
        }.root
    }

    /**
     * Tears down what onCreateView and onViewCreated set up, so nothing keeps a reference to the
     * old view or keeps a service bound.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // context is null once the fragment is detached, and in that case the unbind call is
        // skipped; the fields are cleared either way.
        customTabsConnection?.let { context?.unbindService(it) }
        customTabsConnection = null
        customTabsSession = null
    }

    /**
     * Reports every return to the foreground to the view model; this class never passes false.
     */
    override fun onResume()
    {
        super.onResume()
        classDetailViewModel.setScreenResumed(true)
    }

    /**
     * Wires the whole screen. It records calendar permission state and the entry point, starts the
     * load, binds the custom tabs service, and then registers the observers that map view-model
     * output to UI.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        checkCalendarPermissions()
        classDetailViewModel.setEntryPoint(args.entryPoint)
        // The same three arguments are used by every later reload, so the first load and the
        // refreshes fetch the same class.
        classDetailViewModel.loadClassDetails(args.classId, args.locationId, args.calendarSyncEnabled)
        // Binds to the custom tabs service of the browser package named in this call and stores
        // the connection through also. The boolean result is not checked, so if no such service
        // exists the session simply stays null.
        CustomTabsClient.bindCustomTabsService(requireContext(), "com.android.chrome", object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                // Pre-initialises the browser process so the first Fitmetrix page opens faster; 0
                // is the flags argument.
                client.warmup(0)
                // The session is kept so openFitmetrixUrl can attach it, and navigation events
                // from that tab are then delivered to this callback.
                customTabsSession = client.newSession(object : CustomTabsCallback() {
                    override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
                        when (navigationEvent) {
                            // Only event code 3 is handled, and only while a guest is selected. In
                            // that case the shared refresh flag is raised and the screen is left.
                            3 -> classDetailViewModel.selectedGuest?.let {
                                userViewModel.setRefreshRequired(true)
                                // With a null action, safeLet skips its block and
                                // popBackStackOrRefreshFor(null) runs. That shows no snackbar,
                                // then either pops the back stack or reloads in place when nothing
                                // could be popped.
                                popBackStackOrRefresh(null)
                            }
                        }
                    }
                })
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }.also { customTabsConnection = it })

        // Each emission asks GateKeeper for WRITE_CALENDAR, passing a rationale text built from
        // two string resources. The grant result is not handled in this observer.
        classDetailViewModel.calendarPermissionRequest.observe(viewLifecycleOwner) {
            GateKeeper.requestPermission(this, "android.permission.WRITE_CALENDAR" to getString(R.string.calendar_permission_rationale, getString(R.string.calendar_permission_app_name)))
        }

        // The view model emits the user's calendars when it needs a choice. Picking one runs
        // addClassToCalendar through onCalendarChosen.
        classDetailViewModel.calendars.observe(viewLifecycleOwner) { showCalendarChooser(it) }

        // The chip goes into the V2 or V1 header depending on isHeaderUpdateEnabled. A null staff
        // value, or a missing view, leaves the current content untouched. A second observer on
        // this same LiveData appears further down.
        classDetailViewModel.classStaffViewModel.staff.observe(viewLifecycleOwner) { staff ->
            val loadingComposeView = if (classDetailViewModel.isHeaderUpdateEnabled()) binding?.headerV2Layout?.staffLoadingComposeView else binding?.headerV1Layout?.staffLoadingComposeView
            if (staff != null && loadingComposeView != null) {
                loadingComposeView.setContent { StaffChip(staff) }
            }
        }

        // Under the updated header the status becomes a composable BookingStatusChip. Otherwise
        // the view is handed to setBookingStatusChip. A null status changes nothing.
        classDetailViewModel.classHeaderViewModel.bookingStatusChip.observe(viewLifecycleOwner) { status ->
            val statusComposeView = if (classDetailViewModel.isHeaderUpdateEnabled()) binding?.headerV2Layout?.reservationStatusChip else binding?.headerV1Layout?.reservationStatusChip
            if (status != null && statusComposeView != null) {
                if (classDetailViewModel.isHeaderUpdateEnabled()) {
                    statusComposeView.setContent { BookingStatusChip(status) }
                } else {
                    setBookingStatusChip(statusComposeView, status)
                }
            }
        }

        // The location animation exists only under the updated header. A false value, or the V1
        // header, leaves earlier content as it was.
        classDetailViewModel.shouldShowLocation.observe(viewLifecycleOwner) { showLocation ->
            if (showLocation && classDetailViewModel.isHeaderUpdateEnabled()) {
                val animationComposableView = binding?.headerV2Layout?.animationComposableView
                animationComposableView?.setContent { ClassLocation() }
            }
        }

        // Each emission toggles the spot area. When shouldShow is true the area is made visible
        // and its composable content is replaced with the new spot state; when false it is only
        // hidden.
        classDetailViewModel.spotSection.observe(viewLifecycleOwner) { spot ->
            val spotContentParent = if (classDetailViewModel.isHeaderUpdateEnabled()) binding?.headerV2Layout?.spotContentParent else binding?.headerV1Layout?.spotContentParent
            if (spot.shouldShow) {
                spotContentParent?.isVisible = true
                spotContentParent?.setContent { SpotSection(spot, this@ClassDetailFragment) }
            } else {
                spotContentParent?.isVisible = false
            }
        }

        // Registers GateKeeper for the notification permissions that NotificationPreferences
        // lists, with an empty result callback.
        val gateKeeper = GateKeeper
        val permissions = NotificationPreferences.requiredPermissions()
        gateKeeper.observeMultiplePermissions(this, permissions) { }

        // Opens user selection, then tells the user view model a family member is being added,
        // passing the region and the app-rating action.
        userViewModel.addFamilyMemberRequest.observe(viewLifecycleOwner) {
            findNavController().navigate(ClassDetailFragmentDirections.actionToUserSelection(AnalyticsRegion.classDetails))
            userViewModel.onAddFamilyMember(AnalyticsRegion.classDetails, AppRating.addFamilyMemberAction)
        }

        // Reads the staff value current at click time rather than at emission time. Named,
        // Substitute and Assistant all navigate to the staff screen with the staff id, the
        // location id as a string and the class-details region. Any other value, including null,
        // does nothing.
        classDetailViewModel.staffClicked.observe(viewLifecycleOwner) {
            when (val staffMember = classDetailViewModel.classStaffViewModel.staff.value) {
                is StaffRole.Named -> findNavController().navigate(
                    ClassDetailFragmentDirections.actionToStaff(
                        staffMember.staff.id,
                        args.locationId.toString(),
                        AnalyticsRegion.classDetails
                    )
                )
                is StaffRole.Substitute -> findNavController().navigate(
                    ClassDetailFragmentDirections.actionToStaff(
                        staffMember.staff.id,
                        args.locationId.toString(),
                        AnalyticsRegion.classDetails
                    )
                )
                is StaffRole.Assistant -> findNavController().navigate(
                    ClassDetailFragmentDirections.actionToStaff(
                        staffMember.staff.id,
                        args.locationId.toString(),
                        AnalyticsRegion.classDetails
                    )
                )

                else -> {}
            }
        }

        // Navigation parameters pushed by the view model open the spot picker the same way a
        // PickASpot.Navigate action does.
        classDetailViewModel.pickASpotNavigation.observe(viewLifecycleOwner) {
            navigateToPickASpot(it)
        }
        // Central dispatcher for view-model actions. Each Booking, Livestream or PickASpot case
        // maps to one UI outcome, and anything not listed is only logged at debug level.
        classDetailViewModel.actions.observe(viewLifecycleOwner) { action ->
            when (action) {
                Booking.SignInRequired -> openSignIn()
                is Booking.Checkout -> openCheckout(action.pricingOptionId, action.region)
                is Booking.ViewClassInfo -> navigateToClassPage(action.classEntity)
                is Booking.BuyServices -> openBuyServices(action.classEntity)
                is Booking.OpenFitmetrix -> openFitmetrixUrl(action.fitmetrixData)
                // When the class requires cancelling by phone, a dial dialog replaces the check-in
                // confirmation. Calendar sync below uses the same rule.
                Booking.CheckInRequested -> {
                    if (classDetailViewModel.requiresPhoneCancellation) {
                        showPhoneCallDialog(classDetailViewModel.studioPhoneNumber)
                    } else {
                        showCheckInDialog()
                    }
                }

                // Same phone-cancellation gate as check-in; otherwise the calendar sync dialog
                // asks for confirmation.
                Booking.CalendarSyncRequested -> {
                    if (classDetailViewModel.requiresPhoneCancellation) {
                        showPhoneCallDialog(classDetailViewModel.studioPhoneNumber)
                    } else {
                        showCalendarSyncDialog()
                    }
                }

                // The confirmation wording depends on lateCancel; the actual cancel runs only
                // after the user confirms.
                Booking.CancelRequested -> showCancelConfirmation()
                is Booking.BookingOptions -> showBookingOptionsBottomSheet(action.region)
                is Booking.WaitlistOptions -> showBookingOptionsBottomSheet(action.region)
                is Booking.Booked -> {
                    // First booking: records completion, asks for an app rating and shows the
                    // confirmation. Later bookings, after a spot-conflict confirmation has set
                    // isInitialBooking to false, skip all three.
                    if (isInitialBooking) {
                        classDetailViewModel.onBookingCompleted()
                        classDetailViewModel.requestAppRating(AppRating.consumerActionRate)
                        showBookingConfirmation(action.classEntity, action.showCalendar, action)
                    } else {
                        // Raising the shared flag lets other screens using UserViewModel reload
                        // their booking data.
                        userViewModel.setRefreshRequired(true)

                        // With the flag on, the screen is left, or reloaded if nothing can be
                        // popped. With it off, the details reload in place.
                        if (DevelopmentFlags.EXIT_CLASS_DETAILS_POST_BOOKING.isEnabled()) {
                            popBackStackOrRefresh(action)
                        } else {
                            refreshClassDetails()
                        }

                        // A non-null spot number means the spot changed during this booking, and a
                        // snackbar shows the new number.
                        action.spotNumber?.let {
                            showSpotChanged(it)
                        }
                    }

                    // Runs for first and later bookings alike: when location-gated check-in is
                    // enabled, a local check-in reminder is scheduled for the class.
                    if (DevelopmentFlags.LOCATION_GATED_CONSUMER_CHECK_IN.isEnabled()) {
                        action.classEntity.scheduleCheckIn()
                    }
                }

                is Booking.AddedToWaitlist -> {
                    // Mirrors Booked's later-booking path. The wrapper passed on carries only the
                    // class entity, which popBackStackOrRefreshFor needs for the waitlist snackbar
                    // after leaving.
                    userViewModel.setRefreshRequired(true)

                    if (DevelopmentFlags.EXIT_CLASS_DETAILS_POST_BOOKING.isEnabled()) {
                        popBackStackOrRefresh(Booking.AddedToWaitlist(action.classEntity))
                    } else {
                        // A null class entity or name falls back to the generic waitlist message.
                        action.classEntity?.name?.let {
                            showSnackbar(getString(R.string.booking_added_to_waitlist, it))
                        } ?: run {
                            showSnackbar(getString(R.string.booking_added_to_waitlist_generic))
                        }
                        refreshClassDetails()
                    }
                }

                Booking.Cancelled -> {
                    // The shared refresh flag is raised before the reminder is cancelled and
                    // before the screen is left or refreshed.
                    userViewModel.setRefreshRequired(true)

                    if (DevelopmentFlags.LOCATION_GATED_CONSUMER_CHECK_IN.isEnabled()) {
                        // Cancels the reminder keyed by this screen's class and location ids, so a
                        // cancelled class leaves no pending check-in reminder.
                        cancelCheckInReminder(requireContext(), args.classId.toInt(), args.locationId.toInt())
                    }

                    // With the flag on, the success snackbar is shown by popBackStackOrRefreshFor
                    // instead of here.
                    if (DevelopmentFlags.EXIT_CLASS_DETAILS_POST_BOOKING.isEnabled()) {
                        popBackStackOrRefresh(Booking.Cancelled)
                    } else {
                        showSnackbar(getString(R.string.booking_cancel_success))
                        refreshClassDetails()
                    }
                }

                Booking.LeftWaitlist -> {
                    // Same pattern as Cancelled, without a reminder to cancel.
                    userViewModel.setRefreshRequired(true)

                    if (DevelopmentFlags.EXIT_CLASS_DETAILS_POST_BOOKING.isEnabled()) {
                        popBackStackOrRefresh(Booking.LeftWaitlist)
                    } else {
                        showSnackbar(getString(R.string.booking_you_have_left_waitlist))
                        refreshClassDetails()
                    }
                }

                // Livestream outcomes: too early and ended show an OK dialog with the matching
                // message, while Open launches the stream URI in a custom tab.
                Livestream.TooEarly -> showErrorDialog(getString(R.string.live_stream_too_early))
                is Livestream.Open -> openLivestream(action.uri)
                Livestream.Ended -> showErrorDialog(getString(R.string.live_stream_ended))
                is PickASpot.Navigate -> navigateToPickASpot(action)
                is PickASpot.SpotNotAvailable -> showSpotNotAvailable(action.navigation, action.classEntity, action.showCalendar)
                is PickASpot.SpotChanged -> showSpotChanged(action.spotNumber)
                is PickASpot.LeaveWaitlistRequested -> action.reservation?.let { showLeaveWaitlistDialog() }
                is PickASpot.ExitRequested -> action.reservation?.let { showExitDialog() }
                else -> Logger.tag("ClassDetailFragment").debug("Nothing to do here.")
            }
        }

        // Profile completeness is checked first, so the billing dialog appears only for a complete
        // profile that lacks billing info. Both dialogs answer through the request keys handled in
        // registerResultListeners.
        classDetailViewModel.bookingEligibility.observe(viewLifecycleOwner) { result ->
            if (!result.isProfileComplete) {
                showProfileCompletionDialog(result.profileResult)
            } else if (!result.hasBillingInfo) {
                showBillingInfoDialog()
            }
        }

        // Maps view-model errors to dialogs. Errors not listed are ignored.
        classDetailViewModel.errors.observe(viewLifecycleOwner) { action ->
            when (action) {
                ClassDetailError.AddClientRetry -> showAddClientRetryDialog()
                ClassDetailError.AddClientFailed -> showAddClientFailed()
                ClassDetailError.CancelFailed -> showCancelError()
                ClassDetailError.Generic -> {
                    // For the generic error, OK dismisses the dialog and retries through
                    // handlePrimaryAction.
                    showErrorDialog(getString(R.string.generic_error_message)) { dialog, _ ->
                        dialog.dismiss()
                        classDetailViewModel.handlePrimaryAction()
                    }
                }

                is ClassDetailError.PhoneCancellation -> showPhoneCallDialog(action.phoneNumber)
                is ClassDetailError.CheckInFailed -> {
                    // The specific check-in exceptions are tested before the ApplicationException
                    // branch, so each gets its own UI. Any other throwable goes to
                    // showError(Throwable).
                    val error = action.error
                    if (error is OutsideSignInWindowException) {
                        showErrorDialog(getString(R.string.check_in_error_outside_window))
                    } else if (error is OutsideCheckInRadiusException) {
                        showOutsideCheckInRadiusBottomSheet()
                    } else if (error is LocationPermissionsNotEnabledException ||
                        error is PreciseLocationPermissionsNotEnabledException) {
                        // Starts the system request for fine and coarse location and also shows
                        // the in-app prompt, whose retry calls executeCheckingIn. The launcher's
                        // own result callback is empty.
                        requestPermissionsLauncher.launch(arrayOf(
                            ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION))
                        showLocationPermissionsPrompt({ classDetailViewModel.executeCheckingIn() })
                    } else if (error is ApplicationException) {
                        showErrorDialog(getString(R.string.failed_check_in))
                    } else {
                        showError(action.error)
                    }
                }

                else -> {}
            }
        }

        // True reloads the details with the screen arguments; false is ignored.
        classDetailViewModel.classHeaderViewModel.refreshState.observe(viewLifecycleOwner) { waitlistJoined ->
            if (waitlistJoined) {
                classDetailViewModel.loadClassDetails(args.classId, args.locationId, args.calendarSyncEnabled)
            }
        }

        // The teacher's row (the staff-and-assistants one under the updated header) opens the staff page.
        binding?.staffLayout?.layout?.setOnClickListener { classDetailViewModel.onStaffClicked() }
        // Both rows feed onStaffClicked, which drives the staffClicked observer above.
        binding?.staffAndAssistantsLayout?.root?.setOnClickListener { classDetailViewModel.onStaffClicked() }
        // Second observer on the staff LiveData: it redraws the V1 staff icon and makes the V1 row
        // clickable only when hasStaffName is true.
        classDetailViewModel.classStaffViewModel.staff.observe(viewLifecycleOwner) {
            setStaffIcon()
            binding?.staffLayout?.layout?.isClickable = classDetailViewModel.classStaffViewModel.hasStaffName()
        }

        // The waitlist consent footer is observed only when WAITLIST_CONSENT is enabled.
        if (DevelopmentFlags.WAITLIST_CONSENT.isEnabled()) {
            classDetailViewModel.getClassEntityData().observe(viewLifecycleOwner) { state ->

                binding?.footerContent?.let {
                    // Open is matched by type (any Open value), the two waitlist states by
                    // equality. Every other state hides the footer.
                    val bookabilityState = state.bookabilityState
                    if (bookabilityState is BookabilityState.Open ||
                        bookabilityState == BookabilityState.WaitlistableWithPayment ||
                        bookabilityState == BookabilityState.CrossRegionalWaitlistable) {
                        it.isVisible = true
                        val prefix = getString(R.string.waitlist_consent_disclaimer_prefix, state.location.name)
                        val linkedPart = getString(R.string.sms_texting_terms)
                        // The text is assembled as HTML with the linked terms in the middle.
                        // Html.fromHtml turns it into spans, and LinkMovementMethod makes the link
                        // tappable inside the TextView.
                        val disclaimerText = prefix +
                            htmlLink("https://company.example/legal/sms-texting-terms", linkedPart) +
                            getString(R.string.waitlist_consent_disclaimer_suffix)
                        it.text = Html.fromHtml(disclaimerText)
                        it.movementMethod = LinkMovementMethod.getInstance()
                    } else {
                        it.isVisible = false
                    }
                }
            }
        }

        // A non-null pending function opens the switch-and-book sheet. Confirming runs the
        // function, and dismissing clears the primary action in the view model. Null emissions do
        // nothing.
        classDetailViewModel.pendingActionLiveData.observe(viewLifecycleOwner) { function ->
            if (function != null) {
                showSwitchAndBookBottomSheet(
                    onConfirm = { function() },
                    onDismiss = classDetailViewModel::clearPrimaryAction
                )
            }
        }

        // Only the first element of the pair is read, and only Pending or Retry states are passed
        // back to the view model.
        classDetailViewModel.bookingFlowState.observe(viewLifecycleOwner) { context ->
            context.first?.let {
                if (it is BookingFlowState.Pending || it is BookingFlowState.Retry) {
                    classDetailViewModel.onBookingFlowState(it)
                }
            }
        }
        // Cart observation needs both carting flags.
        if (DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() && ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled()) {
            // Local to this onViewCreated call, so each new view observes the cart exactly once.
            // That happens on the first non-null selected user, even though the selected user
            // keeps emitting.
            var cartObserved = false
            userViewModel.getSelectedUser().observe(viewLifecycleOwner) { user ->
                user ?: return@observe
                if (cartObserved) return@observe
                cartObserved = true
                // Each cart emission with a non-null first element updates the class type in the
                // view model.
                classDetailViewModel.getCartLiveData().observe(viewLifecycleOwner) { cartItems ->
                    cartItems.first?.let(classDetailViewModel::onClassTypeUpdated)
                }
            }
        }

        // The add-guest button is a composable placed in the user section.
        binding?.userLayout?.addGuest?.setContent { AddGuestButton() }

        // The empty observer only keeps the LiveData active, so reads of
        // isGuestBookingEnabled.value in this class see updates while the view exists.
        if (DevelopmentFlags.BOBOAG_V1.isEnabled()) {
            classDetailViewModel.isGuestBookingEnabled.observe(viewLifecycleOwner) { }
        }
        // The calendar section composable also receives the fragment, as the header does.
        binding?.locationLayout?.classCalendar?.setContent {
            AppTheme { ClassCalendarSection(this@ClassDetailFragment) }
        }
    }
    // endregion

    // region self-implemented methods
    /** What the screen's composables and content classes reach: its view model and the sheets they open. */
    internal fun getClassDetailViewModelOf(): ClassDetailViewModel = classDetailViewModel
    /**
     * Clears any pending selection before the guest-name sheet opens; see the private
     * showBookAGuest.
     */
    internal fun onBookAGuestClicked() = showBookAGuest()
    internal fun onPickASpotClicked() = onPickASpotClick()
    internal fun refreshAfterBooking() = refreshClassDetails()
    /**
     * No booking action is passed, so no snackbar is shown and origin navigation is skipped. The
     * screen just pops, or reloads when nothing can be popped.
     */
    internal fun navigateBack() = popBackStackOrRefresh()
    /**
     * Replacing the sheet root's composition with empty content is how the V1 booking alert drawn
     * by showBookingConfirmation is removed.
     */
    internal fun dismissBookingAlert() = binding?.actionPaySheetRoot?.setContent {}

    /**
     * Converts the class with toParcelable(false), whereas openBuyServices passes the screen's
     * calendarSyncEnabled argument.
     */
    internal fun navigateToClassPage(classEntity: ClassEntity)
    {
        findNavController().navigate(ClassDetailFragmentDirections.actionToScheduleClassSignup(classEntity.toParcelable(false)))
    }

    /**
     * Both dialogs report an int under BOOK_INFO_DIALOG_RESULT_KEY. Only
     * BOOK_INFO_DIALOG_RESULT_ACTION starts the follow-up screen, and any other value, including
     * the 0 getInt returns for a missing key, does nothing. The profile path opens
     * EditProfileActivity and the billing path opens AddPaymentCardActivity. Both launchers retry
     * executeCheckingIn on RESULT_OK.
     */
    private fun registerResultListeners()
    {
        parentFragmentManager.setFragmentResultListener(
            BOOK_INFO_DIALOG_UPDATE_PROFILE_REQUEST_KEY,
            this
        ) { _, data ->
            when (data.getInt(BOOK_INFO_DIALOG_RESULT_KEY)) {
                BOOK_INFO_DIALOG_RESULT_ACTION -> {
                    // Skipped when the fragment is detached, since the intent needs an activity.
                    activity?.let {
                        editProfileLauncher.launch(Intent(it, EditProfileActivity::class.java))
                    }
                }

                else -> {
                    // noop
                }
            }
        }
        parentFragmentManager.setFragmentResultListener(
            BOOK_INFO_DIALOG_UPDATE_BILLING_INFO_REQUEST_KEY,
            this
        ) { _, data ->
            when (data.getInt(BOOK_INFO_DIALOG_RESULT_KEY)) {
                BOOK_INFO_DIALOG_RESULT_ACTION -> {
                    // Fragment results bound to a lifecycle owner are delivered only while it is
                    // at least STARTED, so requireContext is attached here.
                    addPaymentCardLauncher.launch(
                        AddPaymentCardActivity.newIntent(requireContext(), null, true))
                }

                else -> {
                    // noop
                }
            }
        }
    }

    /**
     * The spot picker returns its reservation under this literal key.
     * PickASpotFragment.getReservationResult unpacks the bundle, and the view model decides what
     * follows.
     */
    private fun registerReservationResultListener()
    {
        parentFragmentManager.setFragmentResultListener(
            "reservation_result_request_key",
            this
        ) { _, reservationResult ->
            classDetailViewModel.handlePickASpotResult(PickASpotFragment.getReservationResult(reservationResult))
        }
    }

    /**
     * Reloads the class using the same classId, locationId and calendarSyncEnabled as the first
     * load.
     */
    private fun refreshClassDetails()
    {
        with(args) {
            classDetailViewModel.loadClassDetails(classId, locationId, calendarSyncEnabled)
        }
    }

    /**
     * Reads the region string stored under the navigation-region key in the current back-stack
     * entry's arguments. If both the region and an action are present and the region is home or
     * profile, it navigates to that origin. Otherwise it pops. Example: region profile with
     * Booking.Cancelled goes to bottom navigation with origin profile; region home with a null
     * action falls through to popBackStackOrRefreshFor(null).
     */
    private fun popBackStackOrRefresh(bookingAction: Booking? = null)
    {
        val region = findNavController().currentBackStackEntry?.arguments?.getString(getString(R.string.navigation_region_key))

        safeLet(region, bookingAction) { safeRegion, safeBookingAction ->
            if (safeRegion == "home" || safeRegion == "profile") {
                navigateToOrigin(safeRegion, safeBookingAction)
            } else {
                popBackStackOrRefreshFor(bookingAction, this)
            }
        } ?: popBackStackOrRefreshFor(bookingAction, this)
    }

    /**
     * With EXIT_CLASS_DETAILS_POST_BOOKING on, the outcome snackbar is shown first for Cancelled,
     * LeftWaitlist and AddedToWaitlist; Booked or null show nothing. The screen is then popped.
     */
    private fun popBackStackOrRefreshFor(bookingAction: Booking?, fragment: ClassDetailFragment) {
        if (DevelopmentFlags.EXIT_CLASS_DETAILS_POST_BOOKING.isEnabled()) {
            when (bookingAction) {
                Booking.Cancelled -> fragment.showSnackbar(fragment.getString(R.string.booking_cancel_success))
                Booking.LeftWaitlist -> fragment.showSnackbar(fragment.getString(R.string.booking_you_have_left_waitlist))
                is Booking.AddedToWaitlist -> {
                    bookingAction.classEntity?.name?.let {
                        fragment.showSnackbar(fragment.getString(R.string.booking_added_to_waitlist, it))
                    } ?: run {
                        fragment.showSnackbar(fragment.getString(R.string.booking_added_to_waitlist_generic))
                    }
                }

                else -> {}
            }
        }


        fragment.apply {
            // A NavHostController is popped through the instrumentation helper and any other
            // controller through its own popBackStack. A false result means nothing could be
            // popped, and the details reload in place instead.
            val popped = findNavController().let {
                (it as? NavHostController)?.let { navController -> NavigationController.popBackStack(navController) }
                ?: it.popBackStack()
            }

            if (!popped) {
                refreshClassDetails()
            }
        }
    }

    /**
     * Passes the origin and the simple class name of the action. For example, Booking.Cancelled
     * sends Cancelled and a Booked action sends Booked.
     */
    private fun navigateToOrigin(origin: String, bookingAction: Booking)
    {
        findNavController().navigate(
            ClassDetailFragmentDirections.actionToBottomNavigation(origin, bookingAction::class.java.simpleName))
    }

    /**
     * This private overload builds the confirmation. A guest name from Booked is cut to its first
     * space-separated word. Without one, the selected user's name is used only when that user is a
     * dependent, and otherwise no name is given.
     */
    private fun showBookingConfirmation(classEntity: ClassEntity, showCalendar: Boolean, action: Booking? = null)
    {
        val guestName = if ((action as? Booking.Booked)?.guestName != null) {
            (action as? Booking.Booked)?.guestName?.split(" ")?.first()
        } else {
            userViewModel.getSelectedUser().value?.let {
                if (it.isDependent) {
                    it.name
                } else null
            }
        }

        // Bottom-sheet variant: it raises the shared refresh flag and passes the negated
        // showCalendar as the second state field. Dismissing it tracks the event and then leaves
        // through popBackStackOrRefresh with the same action.
        if (DevelopmentFlags.BOOKING_SUCCESS_BOTTOM_SHEET.isEnabled()) {
            userViewModel.setRefreshRequired(true)
            // This call resolves to the imported extension that takes a BookingSuccessState, not
            // to this method.
            showBookingConfirmation(
                BookingSuccessState(
                    BookingSuccessType.Group(classEntity.name, guestName),
                    !showCalendar,
                ),
                onShareClick = {
                    AnalyticsTracker.trackShare(AnalyticsRegion.classDetails, AnalyticsScreen.bookingConfirmation)
                    shareClass()
                },
                onAddToCalendarClick = {
                    AnalyticsTracker.trackAddToCalendar(AnalyticsRegion.classDetails, AnalyticsScreen.bookingConfirmation)
                    classDetailViewModel.requestAddToCalendar()
                },
                onBookAnotherClassClick = { refreshClassDetails() },
                onDismiss = {
                    AnalyticsTracker.trackInteraction(
                        AnalyticsEvent.bookingDone,
                        AnalyticsCategory.booking,
                        AnalyticsRegion.bookingConfirmation,
                        AnalyticsScreen.bookingConfirmationDone.label,
                        AnalyticsAction.select
                    )
                    popBackStackOrRefresh(action)
                }
            )
        } else {
            // V1 variant: the alert is drawn as composable content in actionPaySheetRoot and
            // removed again through dismissBookingAlert.
            val alertDialog = BookingConfirmationAlert()
            alertDialog.show(BookingSuccessType.Group(classEntity.name, guestName), !showCalendar)
            binding?.actionPaySheetRoot?.apply { setContent { alertDialog.Content(this@ClassDetailFragment) } }
        }
    }

    /**
     * Opens the booking options sheet for the selected user; nothing happens while no user is
     * selected.
     */
    private fun showBookingOptionsBottomSheet(region: String)
    {
        // The spot state is captured once, here, and passed on to handleUserSelected for later
        // state updates.
        val spotState = classDetailViewModel.getPickASpotState()
        val selfUser = userViewModel.getSelectedUser().value
        selfUser?.let {
            // When a guest is already chosen, the sheet shows a copy of the selected user carrying
            // the guest's name and initials and no avatar.
            val bookingUser = classDetailViewModel.selectedGuest?.name?.let { guestName ->
                selfUser.copy(
                    name = guestName,
                    initials = toInitials(guestName),
                    avatarUrl = null
                )
            } ?: selfUser
            // Guests are offered when family booking or guest booking is on; a null value counts
            // as off.
            val hasGuests = userViewModel.isFamilyBooking.value == true ||
                classDetailViewModel.isGuestBookingEnabled.value == true

            // The state is pushed before the sheet opens, and the sheet renders
            // bookingOptionsViewState derived from it.
            classDetailViewModel.setBookingOptionsState(
                BookingOptionsState(bookingUser, spotState, hasGuests, null, false))
            // Shared by the sheet's back button and by handleUserSelected when the choice changes
            // nothing.
            val onBackPressed: () -> Unit = {
                classDetailViewModel.onBookingOptionsEvent(BookingOptionsEvent.Back)
            }
            // The user-selection button shows the family list through updateGuestUsers when family
            // booking is on, and otherwise the guest-name sheet. Pricing selections are tracked
            // with their id, name and price before being passed to the view model.
            showBookingOptions(
                viewState = classDetailViewModel.bookingOptionsViewState,
                onShowUserSelectionClick = { if (userViewModel.isFamilyBooking.value == true) updateGuestUsers() else showBookAGuest() },
                onUserSelected = { handleUserSelected(it, spotState, onBackPressed) },
                onPickASpotClick = { onPickASpotClick() },
                onBackPressed = { onBackPressed() },
                onPrimaryButtonClick = {
                    AnalyticsTracker.trackScreenAction(
                        AnalyticsScreen.bookingOptions,
                        AnalyticsCategory.booking,
                        AnalyticsRegion.bookingOptions,
                        mapOf(AnalyticsAttribute.itemType to CartItem.CLASS_INSTANCE.value)
                    )
                    classDetailViewModel.onBookingOptionsEvent(BookingOptionsEvent.AddToCart)
                },
                onPricingOptionSelected = { pricingOptionClickEvent ->
                    val eventName = AnalyticsEvent.pricingOptionSelected
                    val category = AnalyticsCategory.booking
                    val analyticsRegion = AnalyticsRegion.bookingOptions
                    val screen = AnalyticsScreen.bookingOptions.label
                    val analyticsAction = AnalyticsAction.select
                    val attributes = AnalyticsAttribute
                    val pairs = arrayOf(
                        attributes.pricingOptionId to pricingOptionClickEvent.id,
                        attributes.pricingOptionName to pricingOptionClickEvent.name,
                        attributes.pricingOptionPrice to pricingOptionClickEvent.price)
                    AnalyticsTracker.trackSelection(eventName, category, analyticsRegion, screen, analyticsAction, mapOf(*pairs))
                    classDetailViewModel.onBookingOptionsEvent(
                        BookingOptionsEvent.PricingOptionSelected(pricingOptionClickEvent))
                },
                onOpenPOPassSelectionClick = {
                    classDetailViewModel.onBookingOptionsEvent(BookingOptionsEvent.ShowPricingOptions)
                },
                region = region
            )
        }
    }

    /**
     * Clears any pending selection, then calls the imported showBookAGuest extension that takes
     * the name callback.
     */
    private fun showBookAGuest()
    {
        classDetailViewModel.clearPendingSelection()
        showBookAGuest { guestName ->
            onGuestNameEntered(guestName, AnalyticsRegion.bookAGuest)
        }
    }

    /**
     * Tracks the add-guest tap. If a dependent is currently selected, it switches the selection
     * back to the primary user before continueAsGuest, so the guest is added while the primary
     * user is selected.
     */
    private fun onGuestNameEntered(guestName: String, region: String)
    {
        AnalyticsTracker.trackInteraction(
            AnalyticsEvent.addGuest,
            AnalyticsCategory.booking,
            region,
            AnalyticsScreen.addGuest.label,
            AnalyticsAction.click
        )
        val selectedUser = userViewModel.getSelectedUser().value
        if (selectedUser != null && selectedUser.isDependent) {
            userViewModel.primaryUser.value?.let {
                userViewModel.selectUser(it.identityUserId, AnalyticsRegion.classDetails)
            }
        }
        classDetailViewModel.continueAsGuest(guestName)
    }

    /**
     * Runs in the view's lifecycle scope, so the lookup is cancelled if the view is destroyed. A
     * null result opens nothing.
     */
    private fun onPickASpotClick()
    {
        viewLifecycleOwner.lifecycleScope.launch {
            classDetailViewModel.getPickASpotNavigation()?.let {
                navigateToPickASpot(it)
            }
        }
    }

    /**
     * The cart is skipped when the parameters ask for it or when either carting flag is off. For
     * example, skipCart false with the development flag on and the product flag off gives true.
     */
    private fun navigateToPickASpot(spotParameters: PickASpot.Navigate)
    {
        val skipCart = spotParameters.skipCart ||
            !DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() ||
            !ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled()
        findNavController().navigate(
            ClassDetailFragmentDirections.actionToPickASpot(
                spotParameters.configuration.toAndroid(), spotParameters.clientId, spotParameters.className, skipCart)
        )
    }

    /**
     * Does nothing without a view. The snackbar is anchored to contentHolderLayout so it appears
     * above that layout.
     */
    private fun showSnackbar(message: String)
    {
        binding?.let {
            Snackbar.make(it.rootLayout, message, Snackbar.LENGTH_SHORT)
                    .setAnchorView(it.contentHolderLayout)
                    .show()
        }
    }

    /**
     * Negative choice in the spot-unavailable dialog. It dismisses the dialog, marks later
     * bookings as non-initial and shows the booking confirmation.
     */
    private fun onBookingConflictConfirm(
        fragment: ClassDetailFragment,
        classEntity: ClassEntity,
        showCalendar: Boolean,
        dialog: DialogInterface,
        id: Int) {
        dialog.dismiss()
        fragment.isInitialBooking = false
        fragment.showBookingConfirmation(classEntity, showCalendar)
    }

    /**
     * Positive choice: dismisses the dialog and reopens the picker with the same parameters.
     */
    private fun onPickASpotRetry(
        fragment: ClassDetailFragment,
        spotParameters: PickASpot.Navigate,
        dialog: DialogInterface,
        i: Int) {
        dialog.dismiss()
        fragment.navigateToPickASpot(spotParameters)
    }

    /**
     * Reports the spot-unavailable message to ErrorReporter, then offers to pick again or to
     * continue to the confirmation.
     */
    private fun showSpotNotAvailable(
        spotParameters: PickASpot.Navigate,
        classEntity: ClassEntity,
        showCalendar: Boolean) {
        context?.let {
            val message = getString(R.string.spot_not_available)
            ErrorReporter.report(message)

            DialogBuilder(it)
                .setTitle(R.string.spot_not_available_title)
                .setMessage(R.string.spot_not_available)
                .setPositiveButton(R.string.spot_not_available_pick_again) { dialog, which ->
                    onPickASpotRetry(this, spotParameters, dialog, which)
                }
                .setNegativeButton(R.string.class_detail_dialog_cancel) { dialog, which ->
                    onBookingConflictConfirm(this, classEntity, showCalendar, dialog, which)
                }
                .show()
        }
    }

    /**
     * Shows the new spot number in a short snackbar.
     */
    private fun showSpotChanged(spotNumber: String) {
        showSnackbar(getString(R.string.spot_changed, spotNumber))
    }

    /**
     * Not cancelable, so the user must pick one of the two buttons.
     */
    private fun showExitDialog() {
        context?.let {
            DialogBuilder(it)
                .setMessage(R.string.pick_a_spot_exit_message)
                .setPositiveButton(R.string.pick_a_spot_exit_confirm) { dialog, which -> onExitConfirmed(this, dialog, which) }
                .setNegativeButton(R.string.class_detail_dialog_cancel, null)
                .setCancelable(false)
                .show()
        }
    }

    private fun onExitConfirmed(fragment: ClassDetailFragment, dialog: DialogInterface, i: Int) {
        fragment.classDetailViewModel.executeCheckingIn()
    }

    /**
     * Also not cancelable; the negative button only closes the dialog.
     */
    private fun showLeaveWaitlistDialog() {
        context?.let {
            DialogBuilder(it)
                .setMessage(R.string.leave_waitlist_message)
                .setPositiveButton(R.string.leave_waitlist_confirm) { dialog, which ->
                    onLeaveWaitlistConfirmed(
                        this,
                        dialog,
                        which
                    )
                }
                .setNegativeButton(R.string.class_detail_dialog_cancel, null)
                .setCancelable(false)
                .show()
        }
    }

    /**
     * With no booking action, popBackStackOrRefresh shows no snackbar and does no origin
     * navigation; it just pops or reloads.
     */
    private fun onLeaveWaitlistConfirmed(
        fragment: ClassDetailFragment,
        dialog: DialogInterface,
        i: Int) {
        fragment.popBackStackOrRefresh()
    }

    /**
     * The chooser lists the names of this same list in the same order, so index i maps straight
     * back to calendars[i].
     */
    private fun onCalendarChosen(fragment: ClassDetailFragment, calendars: List<UserCalendar>, dialog: DialogInterface, i: Int) {
        fragment.addClassToCalendar(calendars[i].id)
        dialog.dismiss()
    }

    /**
     * Calendar sync and check-in confirm through the same view-model call. The boolean is true
     * here and false for check-in.
     */
    private fun onAcceptCalendarSync(
        fragment: ClassDetailFragment,
        dialog: DialogInterface,
        i: Int) {
        fragment.classDetailViewModel.onDialogConfirmed(true)
    }

    private fun onCheckInDialogConfirm(fragment: ClassDetailFragment, di: DialogInterface, i: Int)
    {
        fragment.classDetailViewModel.onDialogConfirmed(false)
    }

    /**
     * Activity-result launchers are created as properties, which satisfies the rule that they are
     * registered before the fragment reaches CREATED. This launcher's result callback is empty.
     */
    private val requestPermissionsLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }
    /**
     * Shared by openBuyServices and openCheckout. A cancel resets the cart only when both carting
     * flags are on. The custom result code runs executeCheckingIn unless the cart service type is
     * CONS_PLAT. Other codes, RESULT_OK included, do nothing here.
     */
    private val checkoutLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        when (it.resultCode) {
            Activity.RESULT_CANCELED -> {
                    if (DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() && ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled()) {
                        classDetailViewModel.resetCart()
                    }
            }
            // Custom result code returned by the checkout screen
            555 -> {
                if (classDetailViewModel.getCartServiceType() != CartServiceType.CONS_PLAT) {
                    classDetailViewModel.executeCheckingIn()
                }
            }
        }
    }

    /**
     * A successful sign-in reloads the screen for the signed-in user; cancelling changes nothing.
     */
    private val signInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        when (it.resultCode) {
            Activity.RESULT_OK -> classDetailViewModel.reloadAfterSignIn()
            Activity.RESULT_CANCELED -> {
                // noop
            }
        }
    }

    /**
     * RESULT_OK after the profile edit retries the action that the eligibility check stopped.
     */
    private val editProfileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        when (it.resultCode) {
            Activity.RESULT_OK -> classDetailViewModel.executeCheckingIn()
            else -> {
                // noop
            }
        }
    }
    /**
     * Same retry after a payment card is added.
     */
    private val addPaymentCardLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        when (it.resultCode) {
            Activity.RESULT_OK -> classDetailViewModel.executeCheckingIn()
            else -> {
                // noop
            }
        }
    }

    /**
     * Passes the class, converted with the screen's calendarSyncEnabled flag, and the region under
     * the keys the services screen reads. The result goes to checkoutLauncher.
     */
    private fun openBuyServices(classEntity: ClassEntity) {
        val intent = Intent(requireContext(), BuyServicesActivity::class.java).apply {
            putExtras(bundleOf(
                "posServicesFragment_ARG_CLASS" to classEntity.toParcelable(args.calendarSyncEnabled),
                "posServicesFragment_ARG_REGION" to AnalyticsRegion.classDetails))
        }
        checkoutLauncher.launch(intent)
    }

    /**
     * Skipped when detached. The checkout is a CLASS checkout that starts a cart with the chosen
     * pricing option and region.
     */
    private fun openCheckout(pricingOptionId: String, region: String) {
        activity?.let {
            val intent = CheckoutActivity.createIntent(
                it,
                CheckoutSelection(
                    CheckoutType.CLASS,
                    region = region,
                    consplatCartStartedValues = AddToStartedCart(pricingOptionId, region)
                )
            )
            checkoutLauncher.launch(intent)
        }
    }

    /**
     * Attaches the warmed session, so navigation events from this tab reach the callback set up in
     * onViewCreated. If the service has not connected yet, the session is null.
     */
    private fun openFitmetrixUrl(fitmetrixData: FitmetrixData) {
        context?.let {
            val intent = CustomTabsIntent.Builder(customTabsSession).branded(it).build()
            intent.launchUrl(it, fitmetrixData.uri)
        }
    }

    /**
     * Built without a session, so this tab's navigation events never reach the callback.
     */
    private fun openLivestream(livestreamUri: Uri) {
        context?.let {
            val intent = CustomTabsIntent.Builder().branded(it).build()
            intent.launchUrl(it, livestreamUri)
        }
    }

    /**
     * Opens authentication in LOGIN mode. The result is handled by signInLauncher.
     */
    private fun openSignIn() {
        val intent = Intent(context, AuthenticationActivity::class.java)
        intent.putExtras(AuthenticationActivityArgs(AuthenticationActivity.StartMode.LOGIN).toBundle())
        signInLauncher.launch(intent)
    }

    /**
     * Success<*> shows the success snackbar, and any other result shows the failure message.
     */
    private fun addClassToCalendar(calendarId: Long) {

            classDetailViewModel.classHeaderViewModel.addToCalendar(calendarId) { result ->
                val messageId = if (result is FunctionalResult.Success<*>) R.string.calendar_add_success else R.string.calendar_add_failure
                showSnackbar(getString(messageId))
            }
    }
    /**
     * Applies a user picked in the booking options sheet. It returns early when the users are not
     * loaded or the id is not found, and selects the user if needed. The target is the guest name
     * if one was given, otherwise the user's identity id. A guest name gives GUEST, a dependent
     * gives DEPENDENT and anything else gives ORGANIZER.
     */
    private fun handleUserSelected(
        userSelectedEvent: ClassBookingUserSelected,
        spotState: PickASpotState?,
        onBackPressed: () -> Unit
    ) {
        classDetailViewModel.clearPendingSelection()
        val allUsers = userViewModel.users.value ?: return
        val selectedUser = allUsers.find {
            it.identityUserId == userSelectedEvent.userId } ?: return
        // isSelected is read from the list snapshot taken before selectUser, so the check at 1002
        // uses the state before this selection.
        if (!selectedUser.isSelected) {
            userViewModel.selectUser(
                userSelectedEvent.userId,
                AnalyticsRegion.bookingOptions
            )
        }

        val target = userSelectedEvent.guestName ?: selectedUser.identityUserId.value

        val guestType: GuestType = when {
            userSelectedEvent.guestName != null -> GuestType.GUEST
            selectedUser.isDependent -> GuestType.DEPENDENT
            else -> GuestType.ORGANIZER
        }

        // The organizer is re-added when a guest was previously chosen, because the booking must
        // move back from the guest to the organizer.
        val isOrganizerWithGuest =
            classDetailViewModel.selectedGuest != null && guestType == GuestType.ORGANIZER

        // Re-picking an already selected dependent or organizer, with no guest involved, changes
        // nothing and simply goes back.
        if (selectedUser.isSelected && guestType != GuestType.GUEST && !isOrganizerWithGuest) {
            onBackPressed()
            return
        }

        classDetailViewModel.addClassToCart(target, guestType)
        // For a guest, the name is stored in the view model, the add-guest tap is tracked, and the
        // sheet shows the selected user renamed to the guest with no avatar.
        val updatedSelectedUser =
            if (guestType == GuestType.GUEST) {
                classDetailViewModel.setGuestName(target)
                AnalyticsTracker.trackInteraction(
                    AnalyticsEvent.addGuest,
                    AnalyticsCategory.booking,
                    AnalyticsRegion.guestSelection,
                    AnalyticsScreen.addGuest.label,
                    AnalyticsAction.click
                )
                selectedUser.copy(
                    name = target,
                    initials = toInitials(target),
                    avatarUrl = null
                )
            } else selectedUser

        val hasGuests = userViewModel.isFamilyBooking.value == true ||
            classDetailViewModel.isGuestBookingEnabled.value == true

        // The new state uses the same hasGuests rule and spot state as
        // showBookingOptionsBottomSheet.
        classDetailViewModel.setBookingOptionsState(
            BookingOptionsState(updatedSelectedUser, spotState, hasGuests, null, false))
    }

    /**
     * Builds the list for the family selection sheet and returns early if the users or the
     * selected user are missing.
     */
    private fun updateGuestUsers() {
        val guestName = classDetailViewModel.selectedGuest?.name
        var users = userViewModel.users.value ?: return
        val selectedUser = userViewModel.getSelectedUser().value ?: return
        // The flags are set on the user objects held by userViewModel.users itself. When a guest
        // is chosen no real user is checked; otherwise only the selected one is.
        users.forEach { user ->
            user.isBooked = classDetailViewModel.hasFoundIdentity(user.identityUserId.value)
            user.isChecked = if (guestName == null) user.isSelected else false
        }
        // With guest booking on, a pseudo-user copied from the selected user is appended as the
        // guest entry. It is checked when a guest name already exists, and users + creates a new
        // list for it.
        if (classDetailViewModel.isGuestBookingEnabled.value == true) {
            users = users + selectedUser.copy(
                name = getString(R.string.a_guest),
                initials = "",
                avatarUrl = null,
                isDependent = false,
                isChecked = guestName != null,
                isGuest = true,
                isEnabled = true
            )
        }
        classDetailViewModel.showFamilyAccounts(users, guestName)
    }

    /**
     * Schedules a check-in reminder only while attached and only for a ClassTimeRange. The
     * reminder carries the class id, start time, display time, name, address, site id and an
     * invite link built with the selected user's name, or an empty name.
     */
    private fun ClassEntity.scheduleCheckIn() {
        val context = this@ClassDetailFragment.context
        if (context != null && dateTime is VisitTime.ClassTimeRange) {
            val startTime = (dateTime as VisitTime.ClassTimeRange).start
            // When formatDateTime returns null, the display time falls back to TBD.
            val formattedTime = formatDateTime((dateTime as VisitTime.ClassTimeRange).start, profileDateFormat()) ?: "TBD"
            val shareUrl = classDetailViewModel.buildInviteLink(
                userViewModel.getSelectedUser().value?.name ?: "",
                colorToHex(requireContext(), R.color.class_share_primary_color),
                colorToHex(requireContext(), R.color.class_share_secondary_color)
            )
            scheduleCheckInReminder(
                context,
                CheckInReminder(id, startTime, formattedTime, name, location.address, location.siteId, shareUrl)
            )
        }
    }

    /**
     * The staff icon belongs to the V1 header; under the updated header nothing is drawn.
     */
    private fun setStaffIcon() {
        val staffIconView = if (!classDetailViewModel.isHeaderUpdateEnabled()) binding?.staffLayout?.staffIconView else null
        staffIconView?.setContent {
            AppTheme { StaffIcon(this@ClassDetailFragment)() }
        }
    }

    /**
     * With LINK_SHORTENING, each URL emitted by requestDeepLink opens a share chooser, and the
     * collection stops when the view is destroyed. Otherwise the invite link is built
     * synchronously and shared once.
     */
    private fun shareClass() {
        if (DevelopmentFlags.LINK_SHORTENING.isEnabled()) {
            val firstName = userViewModel.getSelectedUser().value?.name ?: ""
            val primaryColor = colorToHex(requireContext(), R.color.class_share_primary_color)
            classDetailViewModel.requestDeepLink(firstName, primaryColor, colorToHex(requireContext(), R.color.class_share_secondary_color))
                .onEach { url ->
                    startActivity(
                        createShareIntent(
                            requireContext(),
                            classDetailViewModel.createShareMessage(url),
                            classDetailViewModel.className
                        )
                    )
                }
                .launchIn(viewLifecycleOwner.lifecycleScope)
        } else {
            val context = requireContext()
            val firstName = userViewModel.getSelectedUser().value?.name ?: ""
            val primaryColor = colorToHex(requireContext(), R.color.class_share_primary_color)
            startActivity(
                createShareIntent(
                    context,
                    classDetailViewModel.createShareMessage(
                        classDetailViewModel.buildInviteLink(firstName, primaryColor, colorToHex(requireContext(), R.color.class_share_secondary_color))
                    ),
                    classDetailViewModel.className
                )
            )
        }
    }

    /**
     * A null listener leaves the OK button with the builder's default behaviour.
     */
    private fun showErrorDialog(message: String, listener: DialogInterface.OnClickListener? = null) {
        context?.let {
            DialogBuilder(it)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show()
        }
    }

    private fun showCancelError() {
        showErrorDialog(
            getString(R.string.cancel_error_message)
        )
    }

    /**
     * Shows the studio number with a dial button and a cancel button.
     */
    private fun showPhoneCallDialog(phoneNumber: String) {
        context?.let {
            DialogBuilder(it)
                .setMessage(getString(R.string.phone_cancellation_message, phoneNumber))
                .setPositiveButton(R.string.phone_cancellation_call) { di, i ->
                    dialPhone(
                        phoneNumber,
                        this,
                        di,
                        i
                    )
                }
                .setNegativeButton(R.string.class_detail_dialog_cancel, null)
                .show()
        }
    }


    /**
     * ACTION_DIAL only fills the number into the dialer, so no call permission is required. For
     * example, the number 5551234 becomes tel:5551234.
     */
    private fun dialPhone(phoneNumber: String, fragment: ClassDetailFragment, dialogInterface: DialogInterface, i: Int) {
        val intent = Intent()
        intent.action = Intent.ACTION_DIAL
        intent.data = Uri.parse("tel:$phoneNumber")

        fragment.startActivity(intent)
    }

    /**
     * Returns early if an error dialog with ERROR_DIALOG_TAG is already in the activity's fragment
     * manager, which keeps errors from stacking up. Network and Volley errors show the
     * no-connection dialog. An ApplicationException shows its message, or an empty one. Anything
     * else shows the generic dialog.
     */
    private fun showError(throwable: Throwable)
    {
        if (activity?.supportFragmentManager?.findFragmentByTag(ERROR_DIALOG_TAG) as DialogFragment? != null) {
            return
        }

        when (throwable) {
            is NoNetworkException -> {
                showError(NoConnectionDialogFragment())
            }

            is VolleyError -> {
                showError(NoConnectionDialogFragment())
            }

            is ApplicationException -> {
                showErrorDialog(throwable.message ?: "")
            }

            else -> {
                showError(GenericErrorDialogFragment())
            }
        }
    }

    /**
     * Shown with the tag that the duplicate check in showError(Throwable) looks for.
     */
    private fun showError(dialogFragment: DialogFragment) {
        showDialogFragment(dialogFragment, ERROR_DIALOG_TAG)
    }

    /**
     * The action button answers through the billing request key, which leads to
     * AddPaymentCardActivity.
     */
    private fun showBillingInfoDialog()
    {
        findNavController().showInfoDialog(
            getString(R.string.billing_info_title),
            getString(R.string.billing_info_message),
            getString(R.string.billing_info_action),
            getString(R.string.info_dialog_not_now),
            BOOK_INFO_DIALOG_UPDATE_BILLING_INFO_REQUEST_KEY
        )
    }

    /**
     * Retry reloads the details with the screen arguments.
     */
    private fun onAddClientRetry(fragment: ClassDetailFragment, dialog: DialogInterface, i: Int) {
        fragment.classDetailViewModel.loadClassDetails(
            fragment.args.classId,
            fragment.args.locationId,
            fragment.args.calendarSyncEnabled
        )
    }

    /**
     * Failure with only an OK button and no retry.
     */
    private fun showAddClientFailed() {
        showErrorDialog(
            getString(R.string.add_client_to_class_failed))
    }

    /**
     * Same message as showAddClientFailed, but OK reloads through onAddClientRetry.
     */
    private fun showAddClientRetryDialog() {
        showErrorDialog(
            getString(R.string.add_client_to_class_failed)) { dialog, which ->
            onAddClientRetry(this, dialog, which)
        }
    }

    /**
     * An editable profile gets the info dialog, whose action opens EditProfileActivity through the
     * profile request key. Otherwise the call-to-complete screen lists the required fields for the
     * BOOK action.
     */
    private fun showProfileCompletionDialog(result: AllowCreateSubscriberClientProfileResult)
    {
        if (result.canEditProfile) {
            findNavController().showInfoDialog(
                getString(R.string.profile_info_title),
                getString(R.string.profile_info_message),
                getString(R.string.profile_info_action),
                getString(R.string.info_dialog_not_now),
                BOOK_INFO_DIALOG_UPDATE_PROFILE_REQUEST_KEY)
        } else {
            findNavController().showCallToCompleteProfile(
                result.requiredFields, result.profile, CallToCompleteProfileFragment.Action.BOOK)
        }
    }

    /**
     * The cancel is sent to the view model only after the user confirms.
     */
    private fun onCancelConfirmed(fragment: ClassDetailFragment, dialog: DialogInterface, i: Int) {
        fragment.classDetailViewModel.cancelBooking()
    }

    /**
     * Each tap on a name runs onCalendarChosen with that index, which adds the class and closes
     * the dialog.
     */
    private fun showCalendarChooser(calendars: List<UserCalendar>) {
        context?.let {
            DialogBuilder(it)
                .setSingleChoiceItems(
                    calendars.map(UserCalendar::name).toTypedArray(),
                    -1) { dialog, index ->
                    onCalendarChosen(this, calendars, dialog, index) }
                .show()
        }
    }

    /**
     * Late cancellations show their own warning text before the same confirm button.
     */
    private fun showCancelConfirmation() {
        context?.let {
            DialogBuilder(it)
                .setMessage(if (classDetailViewModel.lateCancel) R.string.class_late_cancel_message else R.string.cancel_booking_message)
                .setPositiveButton(R.string.cancel_booking_confirm) { di, i -> onCancelConfirmed(this, di, i)}
                .setNegativeButton(R.string.class_detail_dialog_cancel, null)
                .show()
        }
    }

    /**
     * Confirming calls onDialogConfirmed(false).
     */
    private fun showCheckInDialog() {
        context?.let {
            DialogBuilder(it)
                .setMessage(R.string.check_in_message)
                .setPositiveButton(R.string.check_in_confirm) { di, i -> onCheckInDialogConfirm(this, di, i) }
                .setNegativeButton(R.string.class_detail_dialog_cancel, null)
                .show()
        }
    }

    /**
     * Confirming calls onDialogConfirmed(true).
     */
    private fun showCalendarSyncDialog() {
        context?.let {
            DialogBuilder(it)
                .setMessage(R.string.calendar_sync_message)
                .setPositiveButton(R.string.calendar_sync_confirm) { di, i -> onAcceptCalendarSync(this, di, i) }
                .setNegativeButton(R.string.class_detail_dialog_cancel, null)
                .show()
        }
    }

    /**
     * Uses the activity's fragment manager, the same one showError(Throwable) searches. Nothing is
     * shown when the fragment is detached.
     */
    private fun showDialogFragment(dialogFragment: DialogFragment, tag: String) {
        activity?.supportFragmentManager?.let {
            dialogFragment.show(it, tag)
        }
    }

    /**
     * Either calendar permission counts as granted; the view model receives the combined result.
     */
    private fun checkCalendarPermissions() {
        val gateKeeper = GateKeeper
        classDetailViewModel.setCalendarPermissionGranted(
            gateKeeper.hasPermission(this, Manifest.permission.WRITE_CALENDAR) ||
            gateKeeper.hasPermission(this, Manifest.permission.READ_CALENDAR))
    }
    // endregion

    companion object {
        /**
         * Used both to show error dialogs and to detect one that is already open.
         */
        private const val ERROR_DIALOG_TAG = "error dialog tag"
        /**
         * Request keys shared with showInfoDialog and the listeners in registerResultListeners;
         * these keys must match for results to arrive.
         */
        private const val BOOK_INFO_DIALOG_UPDATE_PROFILE_REQUEST_KEY = "book.info.dialog.update.profile"
        private const val BOOK_INFO_DIALOG_UPDATE_BILLING_INFO_REQUEST_KEY = "book.info.dialog.update.billing.info"
        /**
         * Key under which the info dialogs put their chosen result.
         */
        private const val BOOK_INFO_DIALOG_RESULT_KEY = "book.info.dialog.result.action"
        /**
         * Only this value under the result key starts the profile or billing screen.
         */
        private const val BOOK_INFO_DIALOG_RESULT_ACTION = 3
    }
}
