/*
 * Builds the LiveData that a class header screen shows: the class's name, date, time, duration,
 * room, livestream flag, status chips and post-booking actions, all derived from a class entity,
 * its session settings and an enrollment flag. Callers push those three inputs through the
 * setters, which post values that MediatorLiveData sources in init then combine. Each mediator
 * keeps local variables captured by its source lambdas, so whichever source emits updates its own
 * value and recomputes the output from the latest of all. The selected location and global
 * settings arrive from flows into fields that are read when the class entity changes.
 * setClassEntity also loads the class's booked guests, and the calendar methods report back
 * through callbacks.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import calendar.CalendarRequest
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.BookabilityState
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.GlobalSettingsEntity
import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.core.domain.Room
import com.weldaza.fma.core.domain.UserCalendar
import com.weldaza.fma.core.domain.VisitTime
import com.weldaza.fma.core.domain.duration
import com.weldaza.fma.core.domain.isLivestream
import com.weldaza.fma.core.domain.spotsAvailableOf
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.ProductFlags
import com.weldaza.fma.core.flags.shouldShowIaf
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.core.functional.composeResult
import com.weldaza.fma.feature.book.BookingActions
import com.weldaza.fma.feature.book.BookingStatusChip
import com.weldaza.fma.feature.book.BookingUser
import com.weldaza.fma.feature.book.classes.toInitials
import com.weldaza.fma.feature.book.domain.interactor.AddClassesToCalendar
import com.weldaza.fma.feature.book.domain.interactor.GetGuestBookingCoreSetting
import com.weldaza.fma.feature.book.domain.interactor.GetUserCalendars
import com.weldaza.fma.feature.familyaccounts.domain.interactor.HasRelatedUsers
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.GetGlobalSettings
import com.weldaza.fma.feature.profile.domain.interactor.GetIdentityUserFirstName
import com.weldaza.fma.util.showCapacity
import app.api.contracts.LocationService
import guests.BookedGuests
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import classsettings.ClassSettings
import time.DateFormats
import time.formatDate
import time.formatTime
import time.formatTimeRange

/**
 * sharedCalendarEnabled comes from outside and is only observed as a source; dispatcher runs the
 * guest-booking coroutines.
 */
class ClassHeaderViewModel(
    private val sharedCalendarEnabled: MediatorLiveData<Boolean>,
    private val getUserCalendars: GetUserCalendars,
    private val addClassesToCalendar: AddClassesToCalendar,
    private val hasRelatedUsers: HasRelatedUsers,
    private val getIdentityUserFirstName: GetIdentityUserFirstName,
    getSelectedLocation: GetSelectedLocation,
    getWapGlobalSettings: GetGlobalSettings,
    private val guestBookingsRepository: LocationService,
    private val getGuestBookingCoreSetting: GetGuestBookingCoreSetting,
    private val dispatcher: CoroutineDispatcher
) : ViewModel() {

    /**
     * Null until the first successful flow emission; read only when a class entity arrives, so
     * later updates take effect on the next entity.
     */
    private var location: LocationEntity? = null
    private var wapSettings: GlobalSettingsEntity? = null
    /**
     * Starts false and changes only when all three flags in initBookAGuest are enabled.
     */
    private val bookAGuestEnabled = MutableLiveData(false)

    private val classEntity: MutableLiveData<ClassEntity> = MutableLiveData()

    private val enrollment: MutableLiveData<Boolean> = MutableLiveData()
    private val classSession: MutableLiveData<ClassSettings> = MutableLiveData()

    /**
     * Written only by updateBookedGuests through postValue; hasBookedGuests reads its current
     * value.
     */
    val bookedGuests: MutableLiveData<BookedGuests> = MutableLiveData()

    /**
     * One-shot event exposed as plain LiveData; requestRefresh posts true to it.
     */
    private val refreshTrigger: SingleLiveEvent<Boolean> = SingleLiveEvent()
    val refreshState: LiveData<Boolean> = refreshTrigger

    val name: LiveData<String> = classEntity.map { it.name }
    val date: LiveData<String> =
        classEntity.map { formatDate(it.dateTime) }
    val time: LiveData<String> =
        classEntity.map { formatTime(it.dateTime) }

    val duration: LiveData<String> =
        classEntity.map { it.duration }
    /**
     * Empty text for any room that is not a NamedRoom.
     */
    val room: LiveData<String> =
        classEntity.map { getRoomText(it.resource) }
    val iconRes = R.drawable.ic_videocam_16dp
    val shouldShowLivestream: LiveData<Boolean> =
        classEntity.map { it.isLivestream }
    val shouldShowDuration: LiveData<Boolean> =
        classSession.map { it.showDuration }
    /**
     * True only when the session allows rooms and the class has an assigned room.
     */
    val shouldShowRoom: MediatorLiveData<Boolean> = MediatorLiveData()

    val bookingStatusChip: MediatorLiveData<BookingStatusChip?> = MediatorLiveData()
    val bookingSuccessActions: MediatorLiveData<BookingActions> = MediatorLiveData()
    val spotsStatusChip: MediatorLiveData<BookingStatusChip?> = MediatorLiveData()

    init {
        // Data from repositories
        getSelectedLocation().composeResult().onEach {
            // A failed result is ignored, so the previous location stays in place.
            if (it is FunctionalResult.Success) {
                location = it.value
            }
        }.launchIn(viewModelScope)
        getWapGlobalSettings().composeResult().onEach {
            if (it is FunctionalResult.Success) {
                wapSettings = it.value
            }
        }.launchIn(viewModelScope)

        // Its result is posted, so the bookAGuestEnabled source added below still receives it once
        // the mediator is active.
        initBookAGuest()

        // Latest per-source values shared by the four bookingSuccessActions sources; each source
        // overwrites its own variable and re-emits with all of them.
        var isBooked = false
        var iafEnabled = false
        var bookAGuest = false
        var isFull = false
        var isEnrollment = false
        var sharedCalendar = false

        // Data from updates in observers
        bookingStatusChip.addSource(classEntity) {
            // States other than the three below yield null, which hides the chip.
            bookingStatusChip.setStatusChip(
                when (it.bookabilityState) {
                    is BookabilityState.Reserved -> {
                        // A Reserved state splits into Enrolled for an enrollment and Booked
                        // otherwise.
                        if (enrollment.value == true) BookingStatusChip.Enrolled
                        else BookingStatusChip.Booked
                    }

                    is BookabilityState.Capacity -> {
                        // For example, Capacity with 4 spots remaining gives Remaining(4).
                        BookingStatusChip.Remaining(it.bookabilityState.spotsRemaining)
                    }

                    is BookabilityState.Unlimited -> BookingStatusChip.Unlimited
                    else -> null
                }
            )
        }

        // A non-empty guest list forces Booked; an empty list leaves the chip as it is, and a
        // later class entity can replace the chip again.
        bookingStatusChip.addSource(bookedGuests) { data ->
            if (data.guests.isNotEmpty()) {
                bookingStatusChip.setStatusChip(BookingStatusChip.Booked)
            }
        }

        bookingSuccessActions.addSource(classEntity) {
            // isFull is true unless the state is Reserved with at least one spot left: Reserved
            // with 2 spots gives false, while Capacity or Reserved with 0 gives true.
            isBooked = it.bookabilityState is BookabilityState.Reserved
            isFull = it.bookabilityState !is BookabilityState.Reserved ||
                it.bookabilityState.spotsRemaining <= 0
            // Uses whatever location and settings the flows have delivered by now, which may still
            // be null.
            iafEnabled = shouldShowIaf(wapSettings, location)

            bookingSuccessActions.setBookingActions(
                isBooked = isBooked,
                addCalendarEnabled = sharedCalendar,
                iafEnabled = iafEnabled,
                isFull = isFull,
                bookAGuest = bookAGuest,
                isEnrollment = isEnrollment
            )
        }

        // Stores the shared-calendar flag so other sources reuse it on their next emission.
        bookingSuccessActions.addSource(sharedCalendarEnabled) {
            sharedCalendar = it
            bookingSuccessActions.setBookingActions(
                isBooked = isBooked,
                addCalendarEnabled = sharedCalendar,
                iafEnabled = iafEnabled,
                isFull = isFull,
                bookAGuest = bookAGuest,
                isEnrollment = isEnrollment
            )
        }

        // Stores the guest-booking setting for later recomputations.
        bookingSuccessActions.addSource(bookAGuestEnabled) {
            bookAGuest = it
            bookingSuccessActions.setBookingActions(
                isBooked = isBooked,
                addCalendarEnabled = sharedCalendar,
                iafEnabled = iafEnabled,
                isFull = isFull,
                bookAGuest = bookAGuest,
                isEnrollment = isEnrollment
            )
        }

        // Stores the enrollment flag; an enrollment disables guest booking in setBookingActions.
        bookingSuccessActions.addSource(enrollment) {
            isEnrollment = it
            bookingSuccessActions.setBookingActions(
                isBooked = isBooked,
                addCalendarEnabled = sharedCalendar,
                iafEnabled = iafEnabled,
                isFull = isFull,
                bookAGuest = bookAGuest,
                isEnrollment = isEnrollment
            )
        }

        // Zero until the first class entity arrives, so a session arriving first shows Spots(0, 0)
        // if capacity display is on.
        var showClassCapacity = false
        var spotsAvailable = 0
        var capacity = 0
        spotsStatusChip.addSource(classSession) {
            // classEntity.value may still be null here when the session is posted before the
            // entity.
            showClassCapacity = showCapacity(classEntity.value, it)
            spotsStatusChip.setSpotsStatus(showClassCapacity, spotsAvailable, capacity)
        }

        spotsStatusChip.addSource(classEntity) {
            showClassCapacity = showCapacity(it, classSession.value)
            spotsAvailable = spotsAvailableOf(it.bookabilityState)
            capacity = it.capacity
            spotsStatusChip.setSpotsStatus(showClassCapacity, spotsAvailable, capacity)
        }

        // Both start false, so the room stays hidden until both sources have emitted.
        var showClassRoom = false
        var hasAssignedRoom = false

        shouldShowRoom.addSource(classSession) {
            showClassRoom = it.showRoom
            shouldShowRoom.value = showClassRoom && hasAssignedRoom
        }

        shouldShowRoom.addSource(classEntity) {
            hasAssignedRoom = it.resource !is Room.NoRoom
            shouldShowRoom.value = showClassRoom && hasAssignedRoom
        }
    }

    /**
     * A Date formats its date; a time range formats its start with the same date pattern, through
     * the imported two-argument helpers.
     */
    private fun formatDate(visitTime: VisitTime): String {
        return when (visitTime) {
            is VisitTime.Date -> formatDate(visitTime.date, DateFormats.pattern())
            is VisitTime.ClassTimeRange -> formatTime(visitTime.start, DateFormats.pattern())
        }
    }

    /**
     * A Date has no clock time, so it shows "TBD"; a range is rendered from its start.
     */
    private fun formatTime(visitTime: VisitTime): String {
        return when (visitTime) {
            is VisitTime.Date -> "TBD"
            is VisitTime.ClassTimeRange -> formatTimeRange(visitTime.start)
        }
    }

    private fun getRoomText(room: Room): String {
        return when (room) {
            is Room.NamedRoom -> room.name
            else -> ""
        }
    }

    /**
     * Queries the guest-booking core setting only when both carting flags and the guest-booking
     * development flag are enabled.
     */
    private fun initBookAGuest() {
        viewModelScope.launch(dispatcher) {
            if (DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
                ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
                DevelopmentFlags.BOBOAG_V1.isEnabled()
            ) {
                bookAGuestEnabled.postValue(getGuestBookingCoreSetting.invoke())
            }
        }
    }

    /**
     * Guest booking is offered only when the class is not full, the setting is on and it is not an
     * enrollment, e.g. false, true, false gives true.
     */
    private fun MediatorLiveData<BookingActions>.setBookingActions(
        isBooked: Boolean,
        addCalendarEnabled: Boolean,
        iafEnabled: Boolean,
        isFull: Boolean,
        bookAGuest: Boolean,
        isEnrollment: Boolean
    ) {
        value = BookingActions(
            isBooked = isBooked,
            addCalendarEnabled = addCalendarEnabled,
            iafEnabled = iafEnabled,
            isGuestBookingEnabled = !isFull && bookAGuest && !isEnrollment
        )
    }

    private fun MediatorLiveData<BookingStatusChip?>.setStatusChip(value: BookingStatusChip?) {
        this.value = value
    }

    private fun MediatorLiveData<BookingStatusChip?>.setSpotsStatus(
        showCapacity: Boolean,
        spotsAvailable: Int,
        capacity: Int
    ) {
        // Shows Spots(available, capacity) only when capacity display applies; otherwise clears
        // the chip.
        value =
            if (showCapacity) BookingStatusChip.Spots(spotsAvailable, capacity) else null
    }

    /**
     * Posts the guest list and booking state for the entity; which path runs depends on the
     * BOBOAG_V1 development flag.
     */
    private fun updateBookedGuests(classEntity: ClassEntity) {
        if (DevelopmentFlags.BOBOAG_V1.isEnabled()) {
            // Fetches guests off the main thread and maps each name to initials plus the full
            // name.
            viewModelScope.launch(dispatcher) {
                // An empty guest list is only published when the user holds a booking
                val guests = guestBookingsRepository.getClassLocations(
                    classInstanceId = classEntity.id,
                    locationId = classEntity.location.locationId.toInt(),
                    siteId = classEntity.location.siteId.toInt()
                ).map { guest ->
                    BookingUser(
                        name = toInitials(guest.guestName),
                        full = guest.guestName
                    )
                }.takeIf { it.isNotEmpty() || classEntity.bookabilityState is BookabilityState.Reserved || classEntity.bookabilityState is BookabilityState.Capacity }
                // When the list is empty and the state is neither Reserved nor Capacity, nothing
                // is posted and the previous bookedGuests value stays.
                guests?.let {
                    bookedGuests.postValue(
                        BookedGuests(
                            guests = it,
                            isBooked = classEntity.bookabilityState is BookabilityState.Reserved ||
                                classEntity.bookabilityState is BookabilityState.Capacity
                        )
                    )
                }
            }
        } else {
            // Without the guest-booking flag, an empty booked list is posted only for Reserved or
            // Capacity states when both carting flags are on.
            if (DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
                ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
                (classEntity.bookabilityState is BookabilityState.Reserved ||
                    classEntity.bookabilityState is BookabilityState.Capacity)
            ) {
                bookedGuests.postValue(BookedGuests(guests = emptyList(), isBooked = true))
            }
        }
    }

    /**
     * False when no value has been posted or the guest list is empty.
     */
    fun hasBookedGuests(): Boolean {
        return bookedGuests.value?.guests.isNullOrEmpty().not()
    }

    /**
     * Runs getUserCalendars in viewModelScope and passes the list to the callback once it returns.
     */
    fun loadCalendars(callback: (List<UserCalendar>) -> Unit) {
        viewModelScope.launch {
            val calendars = getUserCalendars()
            callback(calendars)
        }
    }

    fun addToCalendar(calendarId: Long, callback: (FunctionalResult<Boolean>) -> Unit) {
        viewModelScope.launch {
            // First-name labels are used only when the user has related users; otherwise null is
            // passed.
            val shouldUseFirstNameLabels =
                if (hasRelatedUsers()) getIdentityUserFirstName() else null
            SuspendComposeResult.of {
                // The entity is read from the current LiveData value, which may lag a
                // setClassEntity call because that call posts asynchronously.
                val entity =
                    classEntity.value ?: error("Class data is null")
                // Reports true when the interactor returns a non-empty list.
                addClassesToCalendar(CalendarRequest(calendarId, listOf(entity), shouldUseFirstNameLabels))
                    .isNotEmpty()
            }.run(callback)
        }
    }

    fun requestRefresh() {
        refreshTrigger.postValue(true)
    }

    fun setClassEntity(entity: ClassEntity) {
        // Guests are loaded from the passed entity directly, not from the posted value, so they do
        // not wait for the post to land.
        classEntity.postValue(entity)
        updateBookedGuests(entity)
    }

    fun setClassSession(entity: ClassSettings) {
        // Posted value feeds the duration, room and capacity sources.
        classSession.postValue(entity)
    }

    fun setEnrollment(isEnrollment: Boolean) {
        // Posted value feeds the Enrolled chip choice and the booking actions.
        enrollment.postValue(isEnrollment)
    }
}
