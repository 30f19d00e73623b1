package com.weldaza.fma.feature.location.util
import app.analytics.AnalyticsConfig
import app.analytics.ScreenAnalytics
import android.annotation.SuppressLint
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
import androidx.compose.runtime.livedata.observeAsState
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
import androidx.lifecycle.LiveData
import booking.AppointmentServiceViewState
import booking.PricingOptionSelection
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.core.domain.StaffEntity
import com.weldaza.fma.core.feature.analytics.metrics.AdditionalValuesKeys
import com.weldaza.fma.core.feature.analytics.metrics.MetricsName
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.authentication.domain.interactor.AuthenticationCheck
import com.weldaza.fma.feature.book.AppointmentSuccessBottomSheet
import com.weldaza.fma.feature.book.BookFragment
import com.weldaza.fma.feature.book.BookingSuccessBottomSheet
import com.weldaza.fma.feature.book.BookingSuccessSimpleSheet
import com.weldaza.fma.feature.book.BookingSuccessState
import com.weldaza.fma.feature.book.BookingSuccessType
import com.weldaza.fma.feature.book.FilterView
import com.weldaza.fma.feature.book.StaffFilterData
import com.weldaza.fma.feature.book.appointment.presentation.AppointmentServiceBottomSheets
import com.weldaza.fma.feature.book.appointment.presentation.AppointmentServiceUserList
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.AppointmentFilterViewModel
import com.weldaza.fma.feature.book.classes.BookFilterViewModel
import com.weldaza.fma.feature.book.classes.presentation.ClassBookingBottomSheets
import com.weldaza.fma.feature.book.classes.presentation.ClassBookingGuestSheet
import com.weldaza.fma.feature.book.classes.presentation.ClassBookingUserSelected
import com.weldaza.fma.feature.book.classes.presentation.model.ClassBookingBottomSheetViewState
import com.weldaza.fma.feature.buy.CategoriesFragment
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import com.weldaza.fma.feature.home.presentation.HomeFragment
import com.weldaza.fma.feature.location.AlarmPermissionsPrompt
import com.weldaza.fma.feature.location.LocationPermissionsPrompt
import com.weldaza.fma.feature.location.LocationQuickPickerMultiModeView
import com.weldaza.fma.feature.location.LocationQuickPickerView
import com.weldaza.fma.feature.location.MultiLocationSelectorView
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationQuickPickerViewModel
import com.weldaza.fma.feature.location.presentation.viewmodel.MultiLocationSelectorViewModel
import com.weldaza.fma.feature.milestones.presentation.components.MilestoneShareCard
import com.weldaza.fma.feature.milestones.ui.MilestoneDetailsView
import com.weldaza.fma.feature.navigation.MoreFragment
import com.weldaza.fma.feature.notifications.presentation.NotificationView
import com.weldaza.fma.feature.notifications.presentation.NotificationViewState
import com.weldaza.fma.feature.video.VideoCategoriesFragment
import com.weldaza.fma.model.Appointment
import com.weldaza.fma.util.NotificationPreferences
import com.galrelor.lumber.breadcrumb.NewRelicLog
import geo.LatLngPairs
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import logging.Logger
import metrics.PerformanceMetrics
import milestones.Milestone
import tracking.TrackingKeys
import tracking.regionName

fun Fragment.showAlarmPermissionsPrompt(
    onGoToSettingsClick: () -> Unit,
    onDenyClick: () -> Unit,
) {
    // Both buttons call the caller's callback before starting the hide.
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
    // Tracked on every call, even when a service sheet is already open and showAsBottomSheet
    // returns without adding one.
    ScreenAnalytics.trackAppointmentScreenView(
        AnalyticsConfig.Screens.appointmentServiceBottomSheet,
        AnalyticsConfig.ElementNames.appointmentBooking,
        AnalyticsConfig.ScreenIds.schedule,
    )

    showAsBottomSheet(
        bottomSheetTag = "serviceSelectionBottomSheet",
        content = { dismiss ->
            AppointmentServiceBottomSheets(
                viewData = viewData.observeAsState(AppointmentServiceViewState()),
                user = user.observeAsState(),
                hasRelatedUsers = hasRelatedUsers,
                onShowUserSelectionClick = {
                    onShowUserSelectionClick()
                    showUserSelectionBottomSheet(users.orEmpty()) { userId ->
                        dismiss()
                        // Here dismiss belongs to the service sheet that encloses this lambda, not
                        // to the user list. The user list closes itself through its own dismiss.
                        onUserSelected(userId)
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
                onPrimaryButtonClick = {
                    if (user.value != null) {
                        // The caller's action runs only when a user is selected. The sheet closes
                        // either way.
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
                // The card type comes from the milestone parameter, which is the same value that
                // selectedMilestone was set to.
                val shareCard = MilestoneShareCard.rememberCard(MilestoneShareCard.cardTypeOf(milestone))
                // Only milestones that need a dialog show the share card. For others, the share
                // action only calls onShareClick.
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
    showAsBottomSheet(
        content = { dismiss ->
            FilterView(
                staffFilter = StaffFilterData(filterViewModel.staffList, filterViewModel.selectedStaff),
                onClose = { dismiss() },
                onChangeFilterResult = { staff ->
                    onFilterChanged(staff)
                    dismiss()
                },
            )
        },
    )
}
