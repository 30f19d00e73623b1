/*
 * Shows Compose content as modal bottom sheets or dialogs on top of the activity's
 * android.R.id.content container. addContentToView creates a ComposeView, tags it, adds it to that
 * container and hosts the content in BottomSheetWrapper. BottomSheetWrapper opens the sheet
 * itself, and when the sheet returns to Hidden after being shown it removes its own ComposeView
 * and then runs the dismiss callback. Each content lambda receives a dismiss function that only
 * starts hiding the sheet, so every close goes through that same removal path. The Fragment
 * helpers skip a request when a view with the same tag already exists, and the feature helpers
 * wire view model state, analytics and callbacks into particular sheets.
 */
package com.weldaza.fma.feature.location.util

import com.weldaza.fma.feature.book.appointment.presentation.AddNoteSheet
import app.analytics.AnalyticsConfig
import analytics.AnalyticsTracker
import com.weldaza.fma.core.feature.analytics.metrics.AdditionalValuesKeys
import com.weldaza.fma.core.feature.analytics.metrics.MetricsName
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.feature.book.AppointmentSuccessBottomSheet
import com.weldaza.fma.feature.book.BookingSuccessBottomSheet
import com.weldaza.fma.feature.book.BookingSuccessSimpleSheet
import com.weldaza.fma.feature.book.BookingSuccessState
import com.weldaza.fma.feature.book.BookingSuccessType
import com.weldaza.fma.core.domain.StaffEntity
import com.weldaza.fma.feature.book.FilterView
import com.weldaza.fma.feature.book.StaffFilterData
import com.weldaza.fma.feature.book.classes.BookFilterViewModel
import com.weldaza.fma.model.Appointment
import com.weldaza.fma.feature.location.LocationPermissionsPrompt
import com.weldaza.fma.feature.location.OutsideCheckInRadiusPrompt
import metrics.MetricsTracker
import app.analytics.ScreenAnalytics
import android.annotation.SuppressLint
import androidx.compose.runtime.livedata.observeAsState
import com.galrelor.lumber.breadcrumb.NewRelicLog
import com.weldaza.fma.feature.authentication.domain.interactor.AuthenticationCheck
import com.weldaza.fma.feature.book.BookFragment
import com.weldaza.fma.feature.buy.CategoriesFragment
import com.weldaza.fma.feature.home.presentation.HomeFragment
import com.weldaza.fma.feature.location.LocationQuickPickerMultiModeView
import com.weldaza.fma.feature.location.LocationQuickPickerView
import com.weldaza.fma.feature.location.MultiLocationSelectorView
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationQuickPickerViewModel
import com.weldaza.fma.feature.location.presentation.viewmodel.MultiLocationSelectorViewModel
import com.weldaza.fma.feature.navigation.MoreFragment
import com.weldaza.fma.feature.video.VideoCategoriesFragment
import com.weldaza.fma.util.NotificationPreferences
import tracking.regionName
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.fragment.app.Fragment
import booking.PricingOptionSelection
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.feature.book.classes.presentation.ClassBookingBottomSheets
import com.weldaza.fma.feature.book.classes.presentation.ClassBookingGuestSheet
import com.weldaza.fma.feature.book.classes.presentation.ClassBookingUserSelected
import com.weldaza.fma.feature.book.classes.presentation.model.ClassBookingBottomSheetViewState
import com.weldaza.fma.feature.notifications.presentation.NotificationView
import com.weldaza.fma.feature.notifications.presentation.NotificationViewState
import geo.LatLngPairs
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import logging.Logger
import tracking.TrackingKeys
import androidx.lifecycle.LiveData
import booking.AppointmentServiceViewState
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.book.appointment.presentation.AppointmentServiceBottomSheets
import com.weldaza.fma.feature.book.appointment.presentation.AppointmentServiceUserList
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.AppointmentFilterViewModel
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import com.weldaza.fma.feature.location.AlarmPermissionsPrompt
import com.weldaza.fma.feature.milestones.presentation.components.MilestoneShareCard
import com.weldaza.fma.feature.milestones.ui.MilestoneDetailsView
import milestones.Milestone

/**
 * The lifecycle is driven by sheet state. The sheet starts Hidden, and the effect below waits 100
 * ms, marks it opened and calls show(). Any later return to Hidden, whether from a swipe, an
 * outside tap, Back or the content's dismiss lambda, removes composeView from parent and then
 * calls onDismiss.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BottomSheetWrapper(
    parent: ViewGroup,
    composeView: ComposeView,
    content: @Composable (dismissBottomSheet: () -> Unit) -> Unit,
    onDismiss: () -> Unit = {},
) {
    // This is the parent's runtime class name, used only as the log tag in the state effect below;
    // it shadows the file-level TAG constant inside this function.
    val TAG = parent.javaClass.simpleName
    val scope = rememberCoroutineScope()
    // skipPartiallyExpanded makes show() expand the sheet fully instead of stopping at a
    // half-height state.
    val modalBottomSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
    )
    // Separates the initial Hidden state from a Hidden reached after the sheet was shown; the
    // effect below needs this to decide between opening the sheet and removing the view.
    var isSheetOpened by remember { mutableStateOf(false) }

    // Detect if sheet is full-screen by comparing its height to screen height
    val configuration = LocalConfiguration.current
    // Converted to pixels so it can be compared with the measured content height, which is
    // reported in pixels; for example, 800 dp at density 2.75 gives 2200 px.
    val screenHeightPx = with(LocalDensity.current) {
        configuration.screenHeightDp.dp.toPx()
    }
    // Starts at 0, so the first composition always takes the regular Column branch.
    // onGloballyPositioned then writes the real height, and the state change recomposes and can
    // switch branches: content measuring 2300 px against a 2200 px screen makes isFullScreen true.
    var sheetHeightPx by remember { mutableStateOf(0f) }
    val isFullScreen = sheetHeightPx >= screenHeightPx

    AppTheme {
        ModalBottomSheet(
            sheetState = modalBottomSheetState,
            containerColor = MaterialTheme.colors.surface,
            shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
            onDismissRequest = {
                scope.launch { modalBottomSheetState.hide() }
            },
            dragHandle = { BottomSheetDefaults.DragHandle() },
            contentWindowInsets = { WindowInsets(0) },
        ) {
            // Both branches report their measured height back into sheetHeightPx, so the choice
            // can flip again whenever the content's size changes.
            if (isFullScreen) {
                // For full-screen sheets, remove navigation bar padding so content extends to screen edges
                Box(modifier = Modifier
                    .onGloballyPositioned { coordinates ->
                        sheetHeightPx = coordinates.size.height.toFloat()
                    },
                ) {
                    // The dismiss handed to content uses the same hide() path as a swipe or Back,
                    // so cleanup runs from one place only.
                    content {
                        scope.launch { modalBottomSheetState.hide() }
                    }
                }
            } else {
                // For regular sheets, apply navigation bars padding to avoid content being hidden by system UI
                Column(
                    modifier = Modifier
                        .navigationBarsPadding()
                        .onGloballyPositioned { coordinates ->
                            sheetHeightPx = coordinates.size.height.toFloat()
                        },
                ) {
                    content {
                        scope.launch { modalBottomSheetState.hide() }
                    }
                }
            }
        }
    }

    // While this composition exists, Back presses go here and hide the sheet instead of reaching
    // the fragment or activity; the handler disappears only when the ComposeView is removed.
    BackHandler {
        scope.launch {
            modalBottomSheetState.hide()
        }
    }
    // Keyed on currentValue, so the effect restarts on each settled state change, and a restart
    // cancels a delay or show() still pending from the previous run.
    LaunchedEffect(modalBottomSheetState.currentValue) {
        when (modalBottomSheetState.currentValue) {
            SheetValue.Hidden -> {
                // After the sheet has been shown, Hidden means it was closed: the view removes
                // itself, onDismiss runs, and the return keeps the sheet from being shown again.
                // On the very first Hidden the else branch waits 100 ms before the first show.
                if (isSheetOpened) {
                    // remove view if it was shown before
                    parent.removeView(composeView)
                    onDismiss()
                    return@LaunchedEffect
                } else {
                    // Wait briefly before showing the sheet for the first time
                    delay(100)
                }
                // Set before show() so that the next Hidden this effect sees is treated as a
                // close.
                isSheetOpened = true
                modalBottomSheetState.show()
            }
            else -> {
                // States other than Hidden are only logged.
                Logger.log(TAG, "Bottom sheet ${modalBottomSheetState.currentValue} state")
            }
        }
    }
}

/**
 * The ComposeView passes itself as composeView so the wrapper can remove it later; contentTag is
 * what showAsBottomSheet searches for to detect an open sheet.
 */
private fun addContentToView(
    contentTag: String,
    viewGroup: ViewGroup,
    content: @Composable (dismissBottomSheet: () -> Unit) -> Unit,
    onBottomSheetDismiss: () -> Unit = {},
) {
    val composeView = ComposeView(viewGroup.context).apply {
        tag = contentTag
        setContent {
            BottomSheetWrapper(viewGroup, this, content, onBottomSheetDismiss)
        }
    }
    // Added as the last child, so it draws above the container's existing children.
    viewGroup.addView(composeView)
}

/**
 * Shows bottom sheet in activity using its root view [android.R.id.content]
 */
fun Activity.showBottomSheetInActivity(
    content: @Composable (dismissBottomSheet: () -> Unit) -> Unit,
) {
    // The cast requires the content view to be a ViewGroup. Unlike the Fragment version there is
    // no tag check, so repeated calls stack additional sheets, all tagged with the file's TAG.
    val container = (findViewById<View>(android.R.id.content) as ViewGroup)
    addContentToView(TAG, container, content)
}

/**
 * Shows bottom sheet as a Compose
 * @param bottomSheetTag - tag of sheet view, should not be changed unless that is needed
 * @param content - bottom sheet content composable
 */
fun Fragment.showAsBottomSheet(
    bottomSheetTag: String = TAG,
    onBottomSheetDismiss: () -> Unit = {},
    content: @Composable (dismissBottomSheet: () -> Unit) -> Unit,
) {
    // The sheet goes into the activity's content container rather than the fragment's own view, so
    // it covers the whole content area.
    val container =
        (requireActivity().findViewById<View>(android.R.id.content) as ViewGroup)
    // add content only if it wasn't added before
    if (container.findViewWithTag<View>(bottomSheetTag) != null) return
    // Helpers that keep the default tag block one another: while any of them is open, a call from
    // another is silently ignored, and no dismiss callback runs for it.
    addContentToView(bottomSheetTag, container, content, onBottomSheetDismiss)
}

/**
 * The two exits behave differently. Outside tap or Back calls onDialogDismiss and removes the
 * ComposeView. The content's dismiss removes the ComposeView but does not call
 * onDialogDismiss.
 */
private fun addDialogToView(
    viewGroup: ViewGroup,
    content: @Composable (dismissBottomSheet: () -> Unit) -> Unit,
    onDialogDismiss: () -> Unit,
) {
    // This view gets no tag, so no duplicate check applies and each call adds another dialog.
    val dialogView = ComposeView(viewGroup.context).apply {
        setContent {
            val scope = rememberCoroutineScope()
            // Starts true; setting it false drops the Dialog from composition in the same frame in
            // which removal of the host view is scheduled.
            var openDialog by remember { mutableStateOf(true) }

            if (openDialog) {
                // This is the outside-tap and Back path. View removal is launched on the
                // composition's scope instead of running inside the callback, and onDialogDismiss
                // is called right away.
                Dialog(onDismissRequest = {
                    openDialog = false
                    scope.launch { viewGroup.removeView(this@apply) }
                    onDialogDismiss()
                }) {
                    Surface(
                        modifier = Modifier
                            .wrapContentHeight()
                            .fillMaxWidth()
                            .padding(vertical = 16.dp, horizontal = 16.dp),
                        shape = RoundedCornerShape(24.dp),
                        elevation = 8.dp
                    ) {
                        // Both state changes run in the launched coroutine; this path leaves
                        // onDialogDismiss uncalled.
                        content {
                            scope.launch {
                                openDialog = false
                                viewGroup.removeView(this@apply)
                            }
                        }
                    }
                }
            }
        }
    }
    viewGroup.addView(dialogView)
}

fun Fragment.showAsDialog(
    onDialogDismiss: () -> Unit = {},
    content: @Composable (dismissDialog: () -> Unit) -> Unit,
) {
    val container =
        (requireActivity().findViewById<View>(android.R.id.content) as ViewGroup)
    // Shares the dialog path above, so the content's dismiss removes the view without calling
    // onDialogDismiss.
    addDialogToView(container, content, onDialogDismiss)
}

fun Fragment.showLocationPermissionsPrompt(
    onGoToSettingsClick: () -> Unit = {},
    onDismiss: () -> Unit = {},
) {
    // onDismiss is used as the removal callback, so it runs after the sheet has fully hidden,
    // whether the prompt closed it, the user swiped it down or pressed Back.
    showAsBottomSheet(
        onBottomSheetDismiss = onDismiss,
        content = { dismissBottomSheet ->
            LocationPermissionsPrompt(
                onGoToSettingsClick = onGoToSettingsClick,
                onDismiss = dismissBottomSheet,
            )
        },
    )
}

/**
 * Check-in refused outside the studio's radius: says so, and closes on its button.
 */
fun Fragment.showOutsideCheckInRadiusBottomSheet() {
    // Uses the default tag, so it is skipped while another default-tag sheet is open.
    showAsBottomSheet(
        content = { dismissBottomSheet ->
            OutsideCheckInRadiusPrompt(onDismiss = dismissBottomSheet)
        },
    )
}

@SuppressLint("UnrememberedMutableState")
fun Fragment.showBookingOptions(
    viewState: StateFlow<ClassBookingBottomSheetViewState>,
    onShowUserSelectionClick: () -> Unit,
    onUserSelected: (ClassBookingUserSelected) -> Unit,
    onPickASpotClick: () -> Unit,
    onBackPressed: () -> Unit,
    onOpenPOPassSelectionClick: () -> Unit,
    onPricingOptionSelected: (PricingOptionSelection) -> Unit,
    onPrimaryButtonClick: () -> Unit,
    region: String,
) {
    // The view model closes this sheet by emitting Idle. collectAsState recomposes, dismissMe()
    // starts hide(), and removal follows.
    showAsBottomSheet(
        bottomSheetTag = "bookingOptionsBottomSheet",
        content = { dismissMe ->
            val vs by viewState.collectAsState()
            if (vs == ClassBookingBottomSheetViewState.Idle) {
                dismissMe()
            } else {
                // The smart cast is repeated explicitly because vs is a delegated property.
                if (vs is ClassBookingBottomSheetViewState.BookingOptions) {
                    (vs as ClassBookingBottomSheetViewState.BookingOptions).run {
                        // Screen analytics runs only when isAllowed() is non-null, and that value
                        // is sent as the isClassPack attribute. setAllowed(null) is then called on
                        // every composition of a BookingOptions state, whether tracking ran or
                        // not.
                        isAllowed()?.let { isClassPack ->
                            ScreenAnalytics.trackClassBookingOptions(
                                AnalyticsConfig.Screens.more,
                                AnalyticsConfig.ElementNames.classBooking,
                                region,
                                mapOf(
                                    LatLngPairs.pair(TrackingKeys.Booking.HAS_PASS, hasPass() != null),
                                    LatLngPairs.pair(AnalyticsConfig.AttributeKeys.isClassPack, isClassPack),
                                ),
                            )
                        }
                        setAllowed(null)
                    }
                }

                // Only pick-a-spot closes the sheet itself, after its callback runs; the other
                // actions leave it open and rely on view state changes, including Idle.
                ClassBookingBottomSheets(
                    viewData = vs,
                    onShowUserSelectionClick = onShowUserSelectionClick,
                    onOpenPOPassSelected = onOpenPOPassSelectionClick,
                    onUserSelected = onUserSelected,
                    onPickASpotClick = {
                        onPickASpotClick()
                        dismissMe()
                    },
                    onBackPressed = onBackPressed,
                    onPricingOptionSelected = onPricingOptionSelected,
                    onPrimaryButtonClick = onPrimaryButtonClick,
                )
            }
        },
    )
}

fun Fragment.showBookAGuest(
    onSubmitGuestName: (String) -> Unit,
) {
    // Its own tag lets this sheet open while default-tag sheets are showing; submitting passes the
    // name first and then closes the sheet.
    showAsBottomSheet(
        bottomSheetTag = "addGuestBottomSheet",
        content = { dismissMe ->
            ClassBookingGuestSheet(
                onSubmit = { guestName ->
                    onSubmitGuestName(guestName)
                    dismissMe()
                },
                onDismiss = dismissMe,
            )
        },
    )
}

fun Activity.showNotificationReminder() {
    // Goes through the activity path, so there is no duplicate check. Allow opens the system
    // notification settings for this app's package and then hides the sheet.
    showBottomSheetInActivity { dismiss ->
        NotificationView(
            state = NotificationViewState.Reminder(
                onAllow = {
                    startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, packageName),
                    )
                    dismiss()
                },
                onDeny = {
                    dismiss()
                },
            ),
        )
    }
}

fun Fragment.showNotificationFirstTime() {
    // requireContext() is read when Allow is tapped and throws if the fragment is no longer
    // attached at that moment.
    showAsBottomSheet(
        content = { dismiss ->
            NotificationView(
                state = NotificationViewState.FirstTime(
                    onAction = {
                        startActivity(
                            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName),
                        )
                        dismiss()
                    },
                    onDismiss = {
                        dismiss()
                    },
                ),
            )
        },
    )
}

fun Fragment.showBookingConfirmation(
    state: BookingSuccessState,
    onShareClick: () -> Unit = {},
    onAddToCalendarClick: () -> Unit = {},
    onDismiss: () -> Unit = {},
    onBookAnotherClassClick: () -> Unit = {},
) {
    // Runs before the sheet is requested, so the checkout timer is stopped and reported even when
    // the tag check then skips showing the sheet.
    if (DevelopmentFlags.PERFORMANCE_METRICS_INTRODUCTION.isEnabled() &&
        MetricsTracker.isRunning(MetricsName.CHECKOUT_STANDARD)
    ) {
        // stopTracking may return null, in which case the success flag is not added and nothing is
        // reported.
        MetricsTracker.stopTracking(
            System.currentTimeMillis(),
            MetricsName.CHECKOUT_STANDARD,
        )?.apply {
            addValue(AdditionalValuesKeys.IS_SUCCESS.key, true)
        }?.also { details -> AnalyticsTracker.trackPerformanceMetric(MetricsName.CHECKOUT_STANDARD, details) }
    }
    showAsBottomSheet(
        bottomSheetTag = "ConfirmationBottomSheetTag",
        onBottomSheetDismiss = onDismiss,
        content = { dismissBottomSheet ->
            if (state.type is BookingSuccessType.Group && state.isExpanded) {
                // The expanded layout is used only for a group booking with isExpanded set;
                // everything else gets the simple sheet, which has no share or book-another
                // action. state is a plain value read when the sheet is composed.
                BookingSuccessBottomSheet(
                    state = state,
                    onShareClick = onShareClick,
                    onAddToCalendarClick = onAddToCalendarClick,
                    onDismiss = dismissBottomSheet,
                    onBookAnotherClassClick = {
                        onBookAnotherClassClick()
                        dismissBottomSheet()
                    },
                )
            } else {
                // Add-to-calendar here leaves the sheet open; only onDismiss closes it.
                BookingSuccessSimpleSheet(
                    state = state,
                    onAddToCalendarClick = {
                        onAddToCalendarClick()
                    },
                    onDismiss = dismissBottomSheet,
                )
            }
        },
    )
}

fun Fragment.showEmptyBottomSheet() {
    // Shows a sheet with only the drag handle. While it is open it holds the default tag, so other
    // default-tag sheets are skipped.
    showAsBottomSheet(
        content = { },
    )
}

fun Fragment.justShow(content: @Composable (dismissBottomSheet: () -> Unit) -> Unit) {
    // Attaches to the fragment view's rootView instead of the activity content view, and the
    // non-nullable cast fails when the fragment has no view. There is no sheet wrapper and no tag,
    // and the dismiss passed to content does nothing, so the content cannot remove its own view.
    val viewGroup = view?.rootView as ViewGroup
    val composeView = ComposeView(viewGroup.context).apply {
        setContent {
            content { }
        }
    }
    viewGroup.addView(composeView)
}

fun Fragment.showAppointmentConfirmationBottomSheet(
    appointment: Appointment?,
    firstName: String?,
    hideAddToCalendar: Boolean,
    isAppointmentReservation: Boolean,
    showDuration: Boolean,
    showStaffName: Boolean,
    onAddToCalendarClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    // appointment and firstName may be null and are passed into the state unchanged; onDismiss
    // runs once the sheet has been removed.
    showAsBottomSheet(
        onBottomSheetDismiss = onDismiss,
        content = { dismiss ->
            AppointmentSuccessBottomSheet(
                state = BookingSuccessState(
                    type = BookingSuccessType.Appointment(appointment, firstName),
                    hideAddToCalendar = hideAddToCalendar,
                    isAppointmentReservation = isAppointmentReservation,
                    showDuration = showDuration,
                    showStaffName = showStaffName,
                ),
                onAddToCalendarClick = onAddToCalendarClick,
                onDismiss = dismiss,
            )
        },
    )
}

/**
 * The default view tag for every sheet helper that passes none, which is why those sheets exclude
 * one another.
 */
private const val TAG = "BottomSheetTag"

fun Fragment.showStaffFilterPicker(
    filterViewModel: BookFilterViewModel,
    onFilterChanged: (List<StaffEntity>) -> Unit,
) {
    // staffList and selectedItems are read when the content composes; a filter change passes the
    // new list on and then closes the sheet.
    showAsBottomSheet(
        content = { dismiss ->
            FilterView(
                staffFilter = StaffFilterData(filterViewModel.staffList, filterViewModel.selectedItems),
                onClose = { dismiss() },
                onChangeFilterResult = { staff ->
                    onFilterChanged(staff)
                    dismiss()
                },
            )
        },
    )
}

fun Fragment.showAddNoteBottomSheet(
    note: String,
    onSaveClick: (note: String) -> Unit,
) {
    // Saving passes the note on and closes the sheet; a swipe or Back closes it without calling
    // onSaveClick.
    showAsBottomSheet(
        content = { dismiss ->
            AddNoteSheet(
                existingNote = note,
                onSaveClick = { savedNote ->
                    onSaveClick(savedNote)
                    dismiss()
                },
            )
        },
    )
}

fun Fragment.showLocationQuickPicker(
    viewModel: LocationQuickPickerViewModel,
    onComplete: () -> Unit = {},
) {
    // Chosen from the fragment's runtime type, and any other fragment gets the "Not defined"
    // region. The value tags the screen view and every open, toggle and save below.
    val breadcrumbRegion = when (this) {
        is HomeFragment -> AnalyticsConfig.ScreenIds.home
        is BookFragment -> AnalyticsConfig.ScreenIds.schedule
        is MoreFragment -> AnalyticsConfig.ScreenIds.more
        is CategoriesFragment -> AnalyticsConfig.ScreenIds.buy
        is VideoCategoriesFragment -> AnalyticsConfig.ScreenIds.video
        else -> regionName("Not defined")
    }
    val clickMethod = AnalyticsConfig.EventLabels.selectLocation
    // totalLocationCount is read before loadLocations() runs, so it counts the currently held
    // list, or 0 when that is null. isPermissionAllowed is null when the fragment has no context.
    ScreenAnalytics.trackSimpleQuickPickerScreenView(
        clickMethod = clickMethod,
        breadcrumb = NewRelicLog.BreadcrumbType.SCREEN_VIEW,
        mainScreenName = breadcrumbRegion,
        screenName = AnalyticsConfig.Screens.selectLocationQuickView,
        totalLocationCount = viewModel.locations.value?.size ?: 0,
        selectedSortingType = viewModel.sortingType,
        isPermissionAllowed = context?.let { NotificationPreferences.isLocationEnabled(it) },
    )

    // Loading starts before the sheet is requested; both views below observe the results through
    // the view model.
    viewModel.loadLocations()

    showAsBottomSheet(
        content = { dismiss ->
            if (AuthenticationCheck.invoke()) {
                viewModel.run {
                    val state by viewState.collectAsState()
                    // Select closes the sheet and then opens the location; toggle keeps the sheet
                    // open. Done saves the selection, calls onComplete and then closes, and it
                    // reads requireContext() at tap time.
                    LocationQuickPickerMultiModeView(
                        onClose = { dismiss() },
                        state = state,
                        onSelect = { location ->
                            dismiss()
                            this@showLocationQuickPicker.openLocation(location, breadcrumbRegion)
                        },
                        onToggle = { location ->
                            toggleLocation(location, breadcrumbRegion)
                        },
                        onDone = {
                            saveSelection(breadcrumbRegion, this@showLocationQuickPicker.requireContext())
                            onComplete()
                            dismiss()
                        },
                    )
                }
            } else {
                viewModel.run {
                    // Until the LiveData values arrive, the view sees an empty list, location id 0
                    // and a hidden sorting option.
                    LocationQuickPickerView(
                        state = locations.observeAsState(emptyList()),
                        selectedLocationId = selectedLocationId.observeAsState(0L).value,
                        isSortingOptionVisible = isSortingOptionVisible.observeAsState(false),
                        onSelect = { location ->
                            dismiss()
                            this@showLocationQuickPicker.openLocation(location, breadcrumbRegion)
                        },
                        onToggle = { location ->
                            toggleLocation(location, breadcrumbRegion)
                        },
                        onDone = {
                            saveSelection(breadcrumbRegion, this@showLocationQuickPicker.requireContext())
                            onComplete()
                            dismiss()
                        },
                    )
                }
            }
        },
    )
}

fun Fragment.showMultiLocationPicker(
    viewModel: MultiLocationSelectorViewModel,
    onComplete: () -> Unit,
) {
    // This picker is always tracked under the schedule screen.
    val breadcrumbRegion = AnalyticsConfig.ScreenIds.schedule
    val clickMethod = AnalyticsConfig.EventLabels.selectMultiLocation
    // The selected count comes from the view state's current value, read before refresh() runs.
    ScreenAnalytics.trackMultiLocationScreenView(
        clickMethod = clickMethod,
        breadcrumb = NewRelicLog.BreadcrumbType.SCREEN_VIEW,
        mainScreenName = breadcrumbRegion,
        screenName = AnalyticsConfig.Screens.selectMultiLocation,
        selectedLocationCount = viewModel.viewState.value.selectedLocations.defaultMinusOne(),
        selectedSortingType = viewModel.sortingType,
        isPermissionAllowed = context?.let { NotificationPreferences.isLocationEnabled(it) },
    )

    // Refresh starts before the sheet is requested, and the view follows viewState as it updates.
    viewModel.refresh()
    showAsBottomSheet(
        content = { dismiss ->
            viewModel.run {
                val state by viewState.collectAsState()
                // Done logs the selection breadcrumb, calls onComplete and then closes. Select
                // closes first and then opens the location, while the toggles leave the sheet
                // open.
                MultiLocationSelectorView(
                    onClose = { dismiss() },
                    state = state,
                    onSelect = { location ->
                        dismiss()
                        this@showMultiLocationPicker.openLocation(location, breadcrumbRegion)
                    },
                    onDone = {
                        logSelectionBreadcrumb()
                        onComplete()
                        dismiss()
                    },
                    onToggle = { location ->
                        toggleSelection(location)
                    },
                    onToggleAll = { toggleAll() },
                )
            }
        },
    )
}

fun Fragment.showAlarmPermissionsPrompt(
    onGoToSettingsClick: () -> Unit,
    onDenyClick: () -> Unit,
) {
    // Each button runs its callback and then closes the sheet; a swipe or Back closes it with
    // neither callback.
    showAsBottomSheet(
        content = { dismissBottomSheet ->
            AlarmPermissionsPrompt(
                onGoToSettingsClick = {
                    onGoToSettingsClick()
                    dismissBottomSheet()
                },
                onDenyClick = {
                    onDenyClick()
                    dismissBottomSheet()
                },
            )
        },
    )
}

fun Fragment.showServiceSelectionBottomSheet(
    viewData: LiveData<AppointmentServiceViewState>,
    user: LiveData<FamilyAccountUser?>,
    users: List<FamilyAccountUser>?,
    hasRelatedUsers: Boolean,
    showDuration: Boolean,
    onShowUserSelectionClick: () -> Unit = {},
    onUserSelected: (IdentityUserId) -> Unit,
    onPrimaryButtonClick: () -> Unit = {},
) {
    // Tracked on every call, including the automatic reopen below.
    ScreenAnalytics.trackAppointmentScreenView(
        AnalyticsConfig.Screens.appointmentServiceBottomSheet,
        AnalyticsConfig.ElementNames.appointmentBooking,
        AnalyticsConfig.ScreenIds.schedule,
    )

    // A plain local captured by both lambdas. Only picking a user in the nested sheet sets it, so
    // other closes do not reopen this sheet.
    var reopenAfterDismiss = false
    // Removal happens before onBottomSheetDismiss, so the tag check does not block the recursive
    // call. The new sheet gets its own flag set to false and sends the screen view again.
    showAsBottomSheet(
        bottomSheetTag = "serviceSelectionBottomSheet",
        onBottomSheetDismiss = {
            if (reopenAfterDismiss) {
                showServiceSelectionBottomSheet(
                    viewData,
                    user,
                    users,
                    hasRelatedUsers,
                    showDuration,
                    onShowUserSelectionClick,
                    onUserSelected,
                    onPrimaryButtonClick,
                )
            }
        },
        content = { dismiss ->
            AppointmentServiceBottomSheets(
                viewData = viewData.observeAsState(AppointmentServiceViewState()),
                user = user.observeAsState(),
                hasRelatedUsers = hasRelatedUsers,
                onShowUserSelectionClick = {
                    onShowUserSelectionClick()
                    showUserSelectionBottomSheet(users.orEmpty()) { userId ->
                        reopenAfterDismiss = true
                        // Picking a user marks the sheet for reopening, starts closing this sheet
                        // and then reports the id. Since dismiss only launches hide(),
                        // onUserSelected runs before this sheet is removed and reopened.
                        dismiss()
                        onUserSelected(userId)
                    }
                },
                onPrimaryButtonClick = {
                    if (user.value != null) {
                        onPrimaryButtonClick()
                    }
                    dismiss()
                },
            )
        },
    )
}

fun Fragment.showUserSelectionBottomSheet(
    users: List<FamilyAccountUser>,
    onUserSelected: (IdentityUserId) -> Unit,
) {
    // Its own tag lets it stack above the service selection sheet.
    showAsBottomSheet(
        bottomSheetTag = "userSelectionBottomSheet",
        content = { dismiss ->
            AppointmentServiceUserList(
                users = users,
                onUserSelected = {
                    onUserSelected(it)
                    dismiss()
                },
            )
        },
    )
}

fun Activity.showClassCountMilestoneDetails(
    milestone: Milestone,
    onShareClick: () -> Unit,
    onBookAnotherClass: () -> Unit,
) {
    // Activity path with no tag check; share leaves the sheet open, and book-another runs its
    // callback and then closes.
    showBottomSheetInActivity { dismiss ->
        MilestoneDetailsView(
            milestone = milestone,
            onShareClick = onShareClick,
            onBookAnotherClass = {
                onBookAnotherClass()
                dismiss()
            },
            dismiss = dismiss,
        )
    }
}

fun Fragment.showClassCountMilestoneDetails(
    milestone: Milestone,
    onShareClick: () -> Unit,
    onBookAnotherClass: () -> Unit,
) {
    // selectedMilestone lives inside the sheet content, so it starts as null each time a sheet is
    // shown. Sharing sets it to the milestone parameter.
    showAsBottomSheet(
        content = { dismiss ->
            var selectedMilestone by remember { mutableStateOf<Milestone?>(null) }

            MilestoneDetailsView(
                milestone = milestone,
                onShareClick = {
                    selectedMilestone = milestone
                    onShareClick()
                },
                onBookAnotherClass = {
                    onBookAnotherClass()
                    dismiss()
                },
                dismiss = dismiss,
            )

            if (selectedMilestone?.requiresDialog() == true) {
                // A card is remembered for the card type of the milestone parameter. Dismissing
                // the dialog or the card clears the selection and removes the dialog, while the
                // sheet stays open.
                val shareCard = MilestoneShareCard.rememberCard(MilestoneShareCard.cardTypeOf(milestone))
                Dialog(onDismissRequest = { selectedMilestone = null }) {
                    shareCard.Content(onDismiss = { selectedMilestone = null })
                }
            }
        },
    )
}

fun Fragment.showAppointmentFilterPicker(
    filterViewModel: AppointmentFilterViewModel,
    onFilterChanged: (List<StaffEntity>) -> Unit,
) {
    // The selection comes from selectedStaff. Result handling is given to
    // AppointmentFilterSelectionHandler together with both onFilterChanged and the sheet's
    // dismiss.
    showAsBottomSheet(
        content = { dismiss ->
            FilterView(
                staffFilter = StaffFilterData(filterViewModel.staffList, filterViewModel.selectedStaff),
                onClose = { dismiss() },
                onChangeFilterResult = AppointmentFilterSelectionHandler(onFilterChanged, dismiss),
            )
        },
    )
}
