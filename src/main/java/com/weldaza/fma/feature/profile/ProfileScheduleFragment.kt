/*
 * A screen that lists the user's visits (classes, enrollments and appointments) and lets them open
 * details, cancel, join a livestream, rate or review a visit, and view performance metrics. The
 * screen-scoped view model publishes the visit list, loading state and livestream state as
 * LiveData; onViewCreated observes them and feeds the list into the adapter through
 * updateVisitList. Taps on adapter rows come back through four listener lambdas. Those lambdas
 * send each action to navigation, the cancel flow, the livestream flow or the rate/review dialog.
 * The cancel flow runs as confirm dialog, then cancelVisit LiveData, then row removal and
 * analytics. visitAdapter and binding exist only between onViewCreated and onDestroyView, and
 * pendingObjectScroll links the deep-link argument to the first list load.
 */
package com.weldaza.fma.feature.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.weldaza.fma.R
import com.weldaza.fma.core.data.remote.exception.ServiceException
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.ProfileClass
import com.weldaza.fma.core.domain.VisitDetails
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.core.domain.VisitPlaceholder
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.exception.ApplicationException
import com.weldaza.fma.feature.book.GuestBookingsViewModel
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.feature.performancemetrics.presentation.state.PerformanceMetricsScreenArgs
import com.weldaza.fma.feature.profile.presentation.AccessState
import com.weldaza.fma.feature.profile.presentation.ExploreActionState
import com.weldaza.fma.feature.profile.presentation.LivestreamState
import com.weldaza.fma.feature.profile.presentation.PreviousVisitView
import com.weldaza.fma.feature.profile.presentation.VisitDirectionState
import com.newrelic.agent.android.tracing.Trace
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import logging.Logger
import com.weldaza.fma.util.ClassCheckInLauncher
import com.weldaza.fma.views.fragments.dialogs.RateReviewDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.galrelor.contracts.interfaces.TaskCallback
import com.galrelor.domain.ProgramType
import com.galrelor.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.instrumentation.Instrumented
import app.analytics.AnalyticsConfig.ElementNames
import app.analytics.AnalyticsConfig.EventLabels
import app.analytics.AnalyticsConfig.ScreenIds
import app.analytics.AnalyticsConfig.Screens
import app.analytics.ScreenAnalytics
import browser.applyTheme
import app.classdetail.databinding.ProfileScheduleBinding
import errorhandling.LumberTokenErrorHandler
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import mapping.GuestMapper
import app.domain.ext.hasCardPayment
import app.ui.messages.ActionButtonState
import tracking.ActionStatus
import tracking.CancelLabels

/**
 * The layout is inflated by the Fragment(R.layout...) constructor and bound to its generated
 * binding in onViewCreated.
 */
@Instrumented
class ProfileScheduleFragment : Fragment(R.layout.profile_schedule), TraceFieldInterface {
    /**
     * Scoped to this fragment through Koin, so it is recreated with the fragment.
     */
    private val scheduleViewModel: ProfileScheduleViewModel by viewModel()
    /**
     * Activity-scoped, so it is shared with other fragments of the same activity; a successful
     * cancellation sets its refresh flag here.
     */
    private val userViewModel: UserViewModel by activityViewModel()
    /**
     * Activity-scoped as well; pull-to-refresh asks it to reload guest bookings alongside the
     * schedule.
     */
    private val guestBookingsViewModel: GuestBookingsViewModel by activityViewModel()
    /**
     * Assigned in onViewCreated; the listeners and cancel/rate flows read items from it by
     * position, so none of them may run before that point.
     */
    private lateinit var visitAdapter: ProfileScheduleVisitAdapter
    /**
     * True from onViewCreated, when an objectId argument is present, until the first list load
     * consumes it in updateVisitList.
     */
    private var pendingObjectScroll = false
    /**
     * Held only while the view exists and cleared in onDestroyView, so scrollToTop does nothing
     * when there is no view.
     */
    private var binding: ProfileScheduleBinding? = null

    /**
     * position is the adapter index of the tapped row; the handlers re-read the item with
     * visitAdapter.getItem(position) rather than receiving it directly.
     */
    private val visitActionListener: (ActionButtonState, Int) -> Unit = { actionButtonState, position ->
        when (actionButtonState) {
            is ActionButtonState.Cancel -> handleCancelAction(actionButtonState.cancellabilityStatus, position)
            // An empty message button has no action and is only logged.
            ActionButtonState.EmptyMessage -> Logger.tag("ProfileSchedule").debug("No action clicked")
            is ActionButtonState.OpenLivestream -> actionButtonState.livestreamUrl?.let { openLivestream(it, position) }
            is ActionButtonState.RateAndReview -> showRateReviewDialog(position = position)
            is ActionButtonState.EditReview -> showRateReviewDialog(position = position)
            else -> { /* no-op */ }
        }
    }

    /**
     * Handles the explore row's button; only NavigateToSchedule has an effect.
     */
    private val exploreActionListener: (ExploreActionState) -> Unit = { state ->
        when (state) {
            is ExploreActionState.NavigateToSchedule -> navigateToSchedule()
            // NoAction is logged and otherwise ignored, like unmatched states.
            ExploreActionState.NoAction -> Logger.tag("ProfileSchedule").debug("No action clicked")
            else -> { /* no-op */ }
        }
    }

    /**
     * Chooses the destination from the runtime type of visit.details. Class visits pass the class
     * instance id and flag enrollment programs. Appointments pass siteVisitId plus location name.
     * Any other details type is ignored.
     */
    private val visitClickListener: (VisitEntity) -> Unit = { visit ->
        when (visit.details) {
            is VisitDetails.ClassVisit -> findNavController().navigate(
                ProfileDirections.classDetails(
                    classItemId = visit.details.classDetails.classInstanceId,
                    locationId = visit.location.id,
                    source = ScreenIds.profile,
                    isEnrollmentContext = visit.programType == ProgramType.ENROLLMENT,
                )
            )
            is VisitDetails.AppointmentVisit -> findNavController().navigate(
                ProfileDirections.appointmentDetails(
                    id = visit.siteVisitId,
                    locationId = visit.location.id,
                    locationName = visit.location.name,
                    source = ScreenIds.profile,
                )
            )
            else -> { /* no-op */ }
        }
    }

    /**
     * Builds metrics screen arguments from a past visit; with no visitMetrics the metricsId falls
     * back to 0L and details is null.
     */
    private val viewMetricsListener: (PreviousVisitView) -> Unit = { view ->
        findNavController().navigate(
            ProfileDirections.performanceMetrics(
                PerformanceMetricsScreenArgs(
                    visitId = view.visitId,
                    metricsId = view.visitMetrics?.id ?: 0L,
                    className = view.className,
                    instructorFullName = view.staffName,
                    locationName = view.locationName,
                    programName = view.programName,
                    startTime = view.startTime,
                    details = view.visitMetrics?.details
                )
            )
        )
    }

    /**
     * Factory used when opening the screen from a deep link.
     */
    companion object {
        fun newInstance(deepLinkData: Uri?): Fragment {
            // Only a numeric objectId query parameter survives: "objectId=42" gives 42L, while
            // "objectId=abc" or a missing parameter gives null.
            val objectId = deepLinkData?.getQueryParameter("objectId")?.toLongOrNull()
            // An arguments bundle is always attached, even when it ends up empty.
            return ProfileScheduleFragment().apply {
                arguments = Bundle().apply {
                    if (objectId != null) {
                        // Stored under the same key that onViewCreated and updateVisitList read
                        // back.
                        putLong("objectId", objectId)
                    }
                }
            }
        }
    }

    /**
     * Switches the host's bottom navigation to the booking tab; if the activity has no such view,
     * or it is not a BottomNavigationView, the safe cast makes this a no-op.
     */
    private fun navigateToSchedule() {
        (requireActivity().findViewById<View>(R.id.bottom_navigation) as? BottomNavigationView)
            ?.setSelectedItemId(R.id.menu_item_book)
    }

    /**
     * Opens the URI in a Custom Tab styled by applyTheme; when the fragment has no context
     * (detached) nothing is launched.
     */
    private fun launchLivestreamUrl(livestreamUri: Uri) {
        this@ProfileScheduleFragment.context?.let {
            val customTabsIntent = CustomTabsIntent.Builder().applyTheme(it).build()
            customTabsIntent.launchUrl(it, livestreamUri)
        }
    }

    /**
     * Only rows in the Available state can start a livestream; for any other row state the request
     * is never made.
     */
    private fun openLivestream(livestreamUrl: String, index: Int) {
        (visitAdapter.getItem(index) as? VisitDirectionState.Available)?.let {
            // The view model decides from the visit and URL whether the stream can open; the
            // callback shows the result, and states other than the three handled are ignored.
            scheduleViewModel.requestLivestream(it.entity, livestreamUrl) { result ->
                when (result) {
                    is LivestreamState.Ready -> launchLivestreamUrl(result.uri)
                    // Ended and TooEarly are reported in a plain OK dialog instead of opening a
                    // browser tab.
                    LivestreamState.Ended -> showMessage(getString(R.string.live_stream_ended))
                    LivestreamState.TooEarly -> showMessage(getString(R.string.live_stream_too_early))
                    else -> { /* no-op */ }
                }
            }
        }
    }

    /**
     * Sends the appointment-cancel analytics event for one stage of the flow, with type taken from
     * ActionStatus.
     */
    private fun logAppointmentCancelEvent(
        type: String,
        visit: VisitEntity,
        isLate: Boolean,
        message: String?,
    ) {
        // The unchecked cast to AppointmentVisit requires this to be called only for visits whose
        // details are appointment details, as handleCancelAction and the confirm dialog do by
        // checking programType first.
        ScreenAnalytics.logAppointmentCancel(
            label = EventLabels.cancelAppointment,
            breadcrumbType = BreadcrumbType.FEATURE,
            sourceScreenId = ScreenIds.profile,
            sourceScreen = Screens.clientProfile,
            cancelSubCategory = if (isLate) CancelLabels.late() else CancelLabels.standard(),
            status = type,
            message = message,
            category2 = 2,
            scheduledDateTime = visit.dateTime.label,
            clientId = null,
            isBringClient = (visit.details as VisitDetails.AppointmentVisit).appointmentDetails.notes.isNotEmpty(),
            duration = visit.dateTime.durationMinutes,
            classCategory = null
        )
    }

    /**
     * Sends the class-cancel analytics event for classes and enrollments.
     */
    private fun logClassCancelEvent(
        type: String,
        visit: VisitEntity,
        isLate: Boolean,
        message: String?,
    ) {
        // Safe cast: for non-class details classDetails is null, so isVirtual and isBringClient
        // below both report false.
        val classDetails =
            (visit.details as? VisitDetails.ClassVisit)?.classDetails

        // hasCardPayment switches the element name to the waitlist one and category2 from 2 to 13,
        // matching the leave-waitlist branch of handleCancelAction.
        ScreenAnalytics.logClassCancel(
            label = EventLabels.cancelClass,
            breadcrumbType = BreadcrumbType.FEATURE,
            elementName = if (visit.hasCardPayment())
                ElementNames.waitlistBooking else ElementNames.classBooking,
            sourceScreenId = ScreenIds.profile,
            sourceScreen = Screens.clientProfile,
            cancelSubCategory = if (isLate) CancelLabels.late() else CancelLabels.standard(),
            status = type,
            message = message,
            category2 = if (visit.hasCardPayment()) 13 else 2,
            scheduledDateTime = visit.dateTime.label,
            clientId = null,
            isVirtual = classDetails?.contentFormatEntity is ContentFormat.Virtual,
            isBringClient = classDetails?.spotReservation != null,
            isEnrollment = visit.programType == ProgramType.ENROLLMENT,
            duration = visit.dateTime.durationMinutes
        )
    }

    /**
     * Picks the confirmation text for a cancel tap from the program type and the cancellability
     * placeholder. Empty means a standard cancel, Hidden means a late cancel (isLate = true), and
     * Unknown means the user must phone the location. Program types other than appointment, class
     * and enrollment do nothing.
     */
    private fun handleCancelAction(cancellabilityStatusEntity: VisitPlaceholder, index: Int) {
        // Requires the row at index to be Available; only those rows show a cancel action.
        val visitEntityState = (visitAdapter.getItem(index) as VisitDirectionState.Available)
        val visitEntity = visitEntityState.entity

        when (visitEntity.programType) {
            // Appointments go by the placeholder alone; placeholders other than the three listed
            // do nothing.
            ProgramType.APPOINTMENT -> {
                when (cancellabilityStatusEntity) {
                    VisitPlaceholder.EmptyPlaceholder -> {
                        val title = getString(R.string.cancel_booking_button_text)
                        val message = getString(R.string.appointment_cancel_message, visitEntity.name)
                        // The last argument is isLate, which selects the late or standard cancel
                        // label in the analytics events.
                        showCancelConfirmDialog(
                            title,
                            message,
                            visitEntityState,
                            visitEntity,
                            index,
                            false
                        )
                    }
                    // Late appointment cancellation uses the same late-cancel message string as
                    // classes.
                    VisitPlaceholder.HiddenPlaceholder -> {
                        val title = getString(R.string.late_cancel_booking_button_text)
                        val message =
                            getString(R.string.class_late_cancel_message)
                        showCancelConfirmDialog(
                            title,
                            message,
                            visitEntityState,
                            visitEntity,
                            index,
                            true
                        )
                    }
                    // The visit cannot be cancelled in the app, so a call prompt is shown and a
                    // failure is logged immediately, with no confirm dialog.
                    VisitPlaceholder.UnknownPlaceholder -> {
                        showCallDialog(visitEntity.location.phoneNumber)
                        logAppointmentCancelEvent(
                            ActionStatus.failure(),
                            visitEntity,
                            false,
                            "Cancel class error - Not cancellable"
                        )
                    }
                    else -> {}
                }
            }
            // For classes and enrollments the order of these conditions matters: a card-payment
            // visit always gets the leave-waitlist dialog, whatever its placeholder.
            ProgramType.CLASS, ProgramType.ENROLLMENT -> {
                when {
                    // Example: a class with hasCardPayment() true and a Hidden placeholder opens
                    // the leave-waitlist dialog with isLate false, not the late-cancel one.
                    visitEntity.hasCardPayment() -> {
                        val title = getString(R.string.leave_waitlist_button_text)
                        val message = getString(R.string.class_leave_waitlist_warning_msg, visitEntity.name)
                        showCancelConfirmDialog(
                            title,
                            message,
                            visitEntityState,
                            visitEntity,
                            index,
                            false
                        )
                    }
                    // Reached only for visits without card payment; standard cancellation.
                    cancellabilityStatusEntity == VisitPlaceholder.EmptyPlaceholder -> {
                        val title = getString(R.string.cancel_booking_button_text)
                        val message =
                            getString(R.string.class_cancel_warning_msg, visitEntity.name)
                        showCancelConfirmDialog(
                            title,
                            message,
                            visitEntityState,
                            visitEntity,
                            index,
                            false
                        )
                    }
                    // Late cancellation: the dialog says so and the analytics events carry the
                    // late label.
                    cancellabilityStatusEntity == VisitPlaceholder.HiddenPlaceholder -> {
                        val title = getString(R.string.late_cancel_booking_button_text)
                        val message =
                            getString(R.string.class_late_cancel_message)
                        showCancelConfirmDialog(
                            title,
                            message,
                            visitEntityState,
                            visitEntity,
                            index,
                            true
                        )
                    }
                    // Same call-to-cancel handling as appointments, but logged as a class event.
                    cancellabilityStatusEntity == VisitPlaceholder.UnknownPlaceholder -> {
                        showCallDialog(visitEntity.location.phoneNumber)
                        logClassCancelEvent(
                            ActionStatus.failure(),
                            visitEntity,
                            false,
                            "Cancel class error - Not cancellable"
                        )
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Shows the confirm dialog and, on the positive button, runs the cancellation. The flow logs a
     * requested event, calls cancelVisit, and waits for its first emitted result, which updates
     * the list and logs success or failure. index is the adapter position captured when the cancel
     * was tapped.
     */
    private fun showCancelConfirmDialog(
        title: String,
        message: String,
        visitEntityState: VisitDirectionState.Available,
        visitEntity: VisitEntity,
        index: Int,
        isLate: Boolean,
    ) {
        // Without a context (fragment detached) no dialog is shown and nothing is cancelled.
        context?.let {
            // The positive button uses the title passed in, so its label matches the kind of
            // cancellation.
            MaterialAlertDialogBuilder(it)
                .setMessage(message)
                .setPositiveButton(title) { _, _ ->
                    when (visitEntity.programType) {
                        // The requested event is logged before the network call, so each attempt
                        // leaves a requested event followed by a success or failure event.
                        ProgramType.APPOINTMENT -> {
                            logAppointmentCancelEvent(
                                ActionStatus.requested(),
                                visitEntity,
                                isLate,
                                null
                            )
                        }
                        ProgramType.CLASS, ProgramType.ENROLLMENT -> {
                            logClassCancelEvent(ActionStatus.requested(), visitEntity, isLate, null)
                        }
                        else -> {}
                    }
                    // cancelCallback redraws the row at index when the view model calls it.
                    val cancelVisitLiveData = scheduleViewModel.cancelVisit(
                        visit = visitEntity,
                        cancelCallback = {
                            visitAdapter.notifyItemChanged(index)
                        }
                    )
                    // Observed with viewLifecycleOwner, so results arriving after the view is
                    // destroyed are not delivered.
                    cancelVisitLiveData.observe(viewLifecycleOwner, { result ->
                        when (result) {
                            is FunctionalResult.Success -> {
                                // Set on the activity-scoped view model so other screens sharing
                                // it can see that the schedule changed.
                                userViewModel.setRefreshRequired(true)
                                // The row is removed from the adapter data first and the removal
                                // is then announced at the same index.
                                visitAdapter.removeAt(index)
                                visitAdapter.notifyItemRemoved(index)
                                when (visitEntity.programType) {
                                    ProgramType.CLASS, ProgramType.ENROLLMENT -> {
                                        logClassCancelEvent(
                                            ActionStatus.success(),
                                            visitEntity,
                                            isLate,
                                            null
                                        )
                                        // Behind the development flag, a successful class or
                                        // enrollment cancellation also starts the check-in
                                        // launcher for that class instance and site; appointments
                                        // never do.
                                        if (DevelopmentFlags.LOCATION_GATED_CONSUMER_CHECK_IN.isEnabled()) {
                                            (visitEntity.details as? VisitDetails.ClassVisit)?.classDetails
                                                ?.let { classDetails ->
                                                    ClassCheckInLauncher.launch(
                                                        requireContext(),
                                                        classDetails.classInstanceId.toInt(),
                                                        visitEntity.location.siteId
                                                    )
                                                }
                                        }
                                    }
                                    // Appointment success only logs the event.
                                    ProgramType.APPOINTMENT -> {
                                        logAppointmentCancelEvent(
                                            ActionStatus.success(),
                                            visitEntity,
                                            isLate,
                                            null
                                        )
                                    }
                                    else -> {}
                                }
                            }
                            is FunctionalResult.Failure -> {
                                // A ServiceException is replaced by an ApplicationException
                                // carrying the localized "already scheduled" text, so showError
                                // shows it in a simple dialog instead of the generic handler.
                                if (result.error is ServiceException) {
                                    showError(ApplicationException(getString(R.string.resource_already_scheduled)))
                                } else {
                                    // Any other error goes through showError unchanged.
                                    showError(result.error)
                                }
                                // The failure message includes the program type name and the error
                                // message, for example "Cancel CLASS error - <message>".
                                when (visitEntity.programType) {
                                    ProgramType.CLASS, ProgramType.ENROLLMENT -> {
                                        logClassCancelEvent(
                                            ActionStatus.failure(),
                                            visitEntity,
                                            isLate,
                                            "Cancel ${visitEntity.programType.name} error - ${result.error.message}"
                                        )
                                    }
                                    ProgramType.APPOINTMENT -> {
                                        logAppointmentCancelEvent(
                                            ActionStatus.failure(),
                                            visitEntity,
                                            isLate,
                                            "Cancel ${visitEntity.programType.name} error - ${result.error.message}"
                                        )
                                    }
                                    else -> {}
                                }
                            }
                            else -> {}
                        }
                        // Runs after the first value of any kind, including ones matched by the
                        // else branch, so each confirm click handles exactly one result.
                        cancelVisitLiveData.removeObservers(viewLifecycleOwner)
                    })
                }
                .setNegativeButton(R.string.dialog_cancel, null)
                .show()
        }
    }

    /**
     * Prompts the user to phone the location; the positive button opens the dialer with the number
     * filled in.
     */
    private fun showCallDialog(phoneNumber: String) {
        context?.let {
            MaterialAlertDialogBuilder(it)
                .setMessage(getString(R.string.please_call_to_cancel, phoneNumber))
                .setPositiveButton(R.string.call) { _, _ ->
                    val intent = Intent().apply {
                        // ACTION_DIAL only fills in the dialer; the user still places the call
                        // themselves.
                        action = Intent.ACTION_DIAL
                        // The number is appended to the tel: scheme without changes, so it is
                        // passed as stored on the location.
                        data = Uri.parse("tel:$phoneNumber")
                    }
                    // Throws ActivityNotFoundException if no app on the device handles dialing.
                    startActivity(intent)
                }
                .setNegativeButton(R.string.dialog_cancel, null)
                .show()
        }
    }

    /**
     * Opens the rate/review dialog either for an explicit row state (the deep-link path) or for an
     * adapter position (the button path). If both are given, the explicit state wins. Rows that
     * are not Available, or calls with neither argument, return without showing anything.
     */
    private fun showRateReviewDialog(
        visitEntityPresentationState: VisitDirectionState? = null,
        position: Int? = null,
    ) {
        // Branch order matters: updateVisitList passes only a state, while the action listener
        // passes only a position.
        when {
            visitEntityPresentationState != null -> {
                // The safe cast plus return exits the whole function for rows that are not
                // Available.
                val visitEntityState = visitEntityPresentationState as? VisitDirectionState.Available ?: return
                val visitEntity = visitEntityState.entity
                // An existing rating is passed only when it has loaded; otherwise the dialog
                // starts with null.
                val rating = (visitEntity.ratingState as? AccessState.Loaded)?.value

                // The dialog receives the visit and the current rating, and reports the saved
                // rating back through the callback.
                RateReviewDialog
                    .newInstance(visitEntity, rating)
                    .apply {
                        // The callback writes the new rating straight onto the visit entity held
                        // by the adapter, then asks the adapter to redraw.
                        this.setCallback(object : TaskCallback<ProfileClass?>() {
                            override fun a(rating: ProfileClass?) {
                                // A null result marks the rating Empty; a non-null one becomes
                                // Loaded.
                                visitEntity.ratingState =
                                    (rating?.let { AccessState.Loaded(it) } ?: AccessState.Empty)
                                // On the deep-link path position is null, so the whole list is
                                // redrawn.
                                if (position != null) {
                                    visitAdapter.notifyItemChanged(position)
                                } else {
                                    visitAdapter.notifyDataSetChanged()
                                }
                            }
                        })
                    }
                    .also { it.show(activity?.supportFragmentManager ?: return, "RateReviewDialog") }
            }
            // Button path: the row is read from the adapter at the tapped position.
            position != null -> {
                // Same early return as above for rows that are not Available.
                val visitEntityState = visitAdapter.getItem(position) as? VisitDirectionState.Available ?: return
                val visitEntity = visitEntityState.entity
                val rating = (visitEntity.ratingState as? AccessState.Loaded)?.value

                // Same dialog setup as the explicit-state branch, with position always non-null.
                RateReviewDialog
                    .newInstance(visitEntity, rating)
                    .apply {
                        // Writes the new rating onto the adapter's visit entity, as in the first
                        // branch.
                        this.setCallback(object : TaskCallback<ProfileClass?>() {
                            // Result handling is identical to the deep-link branch: null clears
                            // the rating to Empty.
                            override fun a(rating: ProfileClass?) {
                                visitEntity.ratingState =
                                    (rating?.let { AccessState.Loaded(it) } ?: AccessState.Empty)
                                // position is non-null on this path, so only the tapped row is
                                // redrawn.
                                if (position != null) {
                                    visitAdapter.notifyItemChanged(position)
                                } else {
                                    visitAdapter.notifyDataSetChanged()
                                }
                            }
                        })
                    }
                    .also { it.show(activity?.supportFragmentManager ?: return, "RateReviewDialog") }
            }
            else -> {
                /** no-op **/
            }
        }
    }

    /**
     * Every error is logged. ApplicationException messages are shown in an OK dialog. Other errors
     * go to the shared token error handler only while the fragment is visible, and are otherwise
     * only logged.
     */
    private fun showError(error: Throwable) {
        Logger.tag("ProfileSchedule").error(error, "Something went wrong")
        if (error is ApplicationException) {
            // A null message becomes an empty string, so the dialog still appears, but with no
            // text.
            val message: String = error.message ?: ""
            showMessage(message)
        } else {
            // isVisible is false once the fragment is hidden or its view is gone, so background
            // failures do not open error UI.
            if (isVisible)
                LumberTokenErrorHandler.handleError(activity, error)
        }
    }

    /**
     * Uses requireContext, so it throws if called while the fragment is detached.
     */
    private fun showMessage(message: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Replaces the whole adapter contents with the new list; rows are not diffed.
     */
    private fun updateVisitList(presentationState: List<VisitDirectionState>) {
        visitAdapter.clear()
        visitAdapter.setItems(presentationState)

        // A deep-linked visit opens its rate/review dialog once, after the first list load
        if (pendingObjectScroll) {
            // Cleared before the lookup, so later refreshes never reopen the dialog.
            pendingObjectScroll = false
            // The key is removed after reading, so the same objectId is not used again while these
            // arguments are kept.
            arguments?.getLong("objectId")?.let { objectId ->
                arguments?.remove("objectId")
                // GuestMapper.matchesObjectId decides which rows correspond to the deep-linked id.
                val matches = presentationState.filter { GuestMapper.matchesObjectId(it, objectId) }
                // Zero matches or more than one match open nothing; only a single match opens the
                // dialog.
                if (matches.size == 1) {
                    showRateReviewDialog(matches[0])
                }
            }
        }
    }

    /**
     * Public entry point for callers holding this fragment; it does nothing when no view exists.
     */
    fun scrollToTop() {
        binding?.visitList?.smoothScrollToPosition(0)
    }

    /**
     * Reloads the schedule each time the fragment starts. On first display this runs after
     * onViewCreated's own refresh call, so the view model receives two refresh requests.
     */
    override fun onStart() {
        super.onStart()
        scheduleViewModel.refresh()
    }

    /**
     * Adds nothing to the default behavior.
     */
    override fun onStop() {
        super.onStop()
    }

    /**
     * Drops the binding before the view is torn down, so nothing on this fragment keeps the
     * destroyed views.
     */
    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    // Written by the monitoring agent's build plugin where it runs; no trace is kept here.
    override fun _nr_setTrace(trace: Trace?) {
    }

    /**
     * Wires the screen in order: bind the view, read the deep-link flag, build and attach the
     * adapter, register observers, and request the first load.
     */
    override fun onViewCreated(view: View,  savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binds to the view already inflated from the constructor's layout.
        val profileBinding = ProfileScheduleBinding.bind(view)
        binding = profileBinding

        // Bundle.getLong returns 0 for a missing key, so a bundle without objectId leaves the flag
        // false.
        pendingObjectScroll = arguments?.getLong("objectId") != 0L

        // Starts empty until the visits LiveData emits.
        visitAdapter = ProfileScheduleVisitAdapter(view.context, emptyList())
        // The four lambdas must be set before the adapter is attached, because rows invoke them on
        // tap.
        visitAdapter.setListeners(
            visitClickListener,
            visitActionListener,
            exploreActionListener,
            viewMetricsListener
        )
        // Attaching the adapter makes the list show rows as soon as updateVisitList fills it.
        profileBinding.visitList.adapter = visitAdapter



        // Pull-to-refresh reloads both the schedule and the shared guest bookings.
        profileBinding.swipeRefresh.setOnRefreshListener {
            scheduleViewModel.refresh()
            // Guest bookings live in the activity-scoped view model, so the reload also reaches
            // other screens that observe it.
            guestBookingsViewModel.loadGuestBookings()
        }

        // The spinner follows the view model's loading state, so it also stops after refreshes
        // that did not start from a swipe.
        scheduleViewModel.loadingState.observe(viewLifecycleOwner) { isLoading ->
            profileBinding.swipeRefresh.isRefreshing = isLoading
        }

        // A successful load replaces the list (and may consume the deep link); a failure goes to
        // showError.
        scheduleViewModel.visits.observe(viewLifecycleOwner) { result ->
            when (result) {
                is FunctionalResult.Success -> updateVisitList(result.value)
                is FunctionalResult.Failure -> showError(result.error)
                else -> { /* no-op */ }
            }
        }

        // The same three outcomes as the openLivestream callback, for livestream states the view
        // model publishes through LiveData.
        scheduleViewModel.livestreamState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is LivestreamState.Ready -> launchLivestreamUrl(state.uri)
                // Ended and TooEarly show the same OK dialogs as in openLivestream.
                LivestreamState.Ended -> showMessage(getString(R.string.live_stream_ended))
                LivestreamState.TooEarly -> showMessage(getString(R.string.live_stream_too_early))
                else -> { /* no-op */ }
            }
        }

        // Any change to account associations reloads the schedule; the emitted value is ignored.
        userViewModel.accountAssociationsChanged().observe(viewLifecycleOwner, Observer {
            scheduleViewModel.refresh()
        })

        // A refresh event reloads only when it carries true; false emissions are ignored.
        userViewModel.refreshEvent().observe(viewLifecycleOwner, Observer { refreshing ->
            if (refreshing)
                scheduleViewModel.refresh()
        })

        // Initial load; results arrive through the observers registered above.
        scheduleViewModel.refresh()
    }
}
