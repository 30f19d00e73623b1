/*
 * Builds the home screen as a list of child view models, one for each home module that
 * getHomeModules returns, and forwards their LiveData outputs into this class's own event fields,
 * which the screen observes. load starts collectors for login status, selected location and global
 * settings, then calls fetchModules. On each successful result, loadModules reorders the modules
 * through processModulesForWhatsHot, attaches confirmed spot reservations to class entries, and
 * turns each entity into its matching child. The values enableLateCancellation and globalSettings
 * are read when a child is built, so each child gets whatever those collectors have stored by
 * then. The isLoaded flag keeps a second load from starting while one is still waiting for a
 * result.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.weldaza.fma.core.domain.WaitlistStatus2 as BookabilityStatus
import com.weldaza.fma.core.domain.HomeClassEntity
import com.weldaza.fma.core.domain.HomeEntity
import com.weldaza.fma.core.domain.HomeWhatsHotEntity
import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.core.domain.GlobalSettingsEntity
import com.weldaza.fma.core.domain.WapPromoGroupEntity
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.ProductFlags
import com.weldaza.fma.core.functional.ActionEvent
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.core.functional.composeResult
import com.weldaza.fma.feature.book.domain.interactor.GetShortenedLink
import com.weldaza.fma.feature.book.domain.interactor.SignInClient
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.home.domain.interactor.GetHomeModules
import com.weldaza.fma.feature.home.domain.interactor.GetPromoGroups
import com.weldaza.fma.feature.home.domain.interactor.GetPromos
import com.weldaza.fma.feature.home.presentation.HomeUiState
import com.weldaza.fma.feature.home.presentation.LastVisitUiState
import com.weldaza.fma.feature.location.domain.interactor.GetCurrentGymInfo
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.GetSiteSettings
import com.weldaza.fma.feature.location.domain.interactor.GetGlobalSettings
import com.weldaza.fma.feature.milestones.data.MilestoneData
import com.weldaza.fma.feature.milestones.data.MilestoneRepository
import com.weldaza.fma.feature.milestones.data.MilestoneViewModel
import com.weldaza.fma.feature.milestones.data.SharedPreferencesMilestoneStorage
import com.weldaza.fma.feature.navigation.domain.interactor.GetLocationMode
import com.weldaza.fma.feature.performancemetrics.domain.interactor.GetAppointmentsWithMetrics
import com.weldaza.fma.feature.profile.domain.interactor.CancelAppointmentFlow
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import com.weldaza.fma.feature.profile.domain.interactor.GetMilestoneVisits
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.ClassStaffList
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.galrelor.connect.utils.Endpoint
import com.galrelor.pickaspot.domain.ClassLocation
import com.galrelor.pickaspot.domain.Latitude
import com.galrelor.pickaspot.domain.Longitude
import com.galrelor.pickaspot.domain.PlaceId
import com.galrelor.pickaspot.domain.SpotReservation
import com.galrelor.pickaspot.domain.usecase.GetReservation
import deeplink.DeepLinkRepository
import environment.ApiEnvironment
import app.api.contracts.LocationService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.home.mapping.toLastAppointmentVisit
import app.home.mapping.toLastClassVisit
import app.home.mapping.toNextAppointmentVisit
import app.home.mapping.toNextClassVisit
import requests.ModulesRequest
import requests.PromoRequest
import subscriber.asSubscriberClientId

/**
 * Owns every child view model it creates and wires each child's output into a single event per
 * output type. The screen never observes the children directly; it sees only the getters and
 * properties declared below.
 */
class HomeViewModel constructor(
    application: Application,
    private val getHomeModules: GetHomeModules,
    private val userLoginStatus: GetUserLoginStatus,
    private val getSelectedLocation: GetSelectedLocation,
    private val getGymSettings: GetGymSettings,
    private val getSiteSettings: GetSiteSettings,
    private val getLocationMode: GetLocationMode,
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId,
    private val getReservation: GetReservation,
    private val signInClient: SignInClient,
    private val cancelClass: CancelClass,
    private val cancelAppointment: CancelAppointmentFlow,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val getAppointmentsWithMetrics: GetAppointmentsWithMetrics,
    private val getSelectedGymInfo: GetCurrentGymInfo,
    private val getPromos: GetPromos,
    private val getPromoGroups: GetPromoGroups,
    private val getWapGlobalSettings: GetGlobalSettings,
    private val deepLinkRepository: DeepLinkRepository,
    private val getShortenedLink: GetShortenedLink,
    private val getVisits: GetMilestoneVisits,
    private val milestoneRepository: MilestoneRepository,
    private val sharedPreferencesMilestoneStorage: SharedPreferencesMilestoneStorage,
    private val guestBookingsRepository: LocationService
) : AndroidViewModel(application) {

    /**
     * The handles kept for these three jobs let a new load or fetch cancel the previous collector
     * before it starts another one.
     */
    private var loadJob: Job? = null
    private var fetchModulesJob: Job? = null
    private var locationJob: Job? = null

    private var selectedLocation: LocationEntity? = null
    /**
     * Holds the last successful global-settings value. It is null until that collector delivers,
     * and in that case every LastVisitViewModel built before then receives null.
     */
    private var globalSettings: GlobalSettingsEntity? = null

    /**
     * Mirrors the login-status flow. It is copied into each NextVisitViewModel when that child is
     * constructed, so later login changes do not reach children that already exist.
     */
    private var enableLateCancellation: Boolean = false

    /**
     * True from the start of load until fetchModules sees its first emission, or until the
     * DEVELOPMENT branch runs. While it is true, load returns without doing anything.
     */
    private var isLoaded: Boolean = false

    private val loadingState = MutableLiveData(false)
    private val titleResId = MutableLiveData(2132083105)
    private val errorMessage = MutableLiveData<String>()
    private val emptyStateResId = MutableLiveData(2132083346)
    /**
     * The child view models in display order. load resets this to an empty list before each fetch.
     */
    private val modules = MutableLiveData<List<ViewModel>>()
    /**
     * Starts true and is cleared at the end of loadModules or in the DEVELOPMENT branch of
     * fetchModules.
     */
    private val modulesLoading = MutableLiveData(true)
    private val uiState = MutableLiveData<HomeUiState>()
    /**
     * Derived from modules, so it is also true right after load posts its empty list, before any
     * module arrives. For example, an empty list maps to true and a list with three children maps
     * to false.
     */
    private val hasNoModules = modules.map {
        it.isEmpty()
    }

    /**
     * The liveData builder runs when the first observer becomes active. It emits only the first
     * value of the location-mode flow, so later changes to that flow are not reflected here.
     */
    private val showLocationPickerIcon = liveData {
        emit(getLocationMode.invoke().first())
    }

    /**
     * Written only by loadMessengerAi. isShowingHome is the same object, exposed read-only through
     * showingHome.
     */
    private val showAchievementsFlag = MutableLiveData(false)
    private val isShowingHome = showAchievementsFlag

    private val lateCancelEvent = SingleLiveEvent<Boolean>()
    private val lateCancelEventLive: LiveData<Boolean> = lateCancelEvent

    private val refreshEvent = SingleLiveEvent<Boolean>()
    private val refreshEventLive: LiveData<Boolean> = refreshEvent

    private val openMenuEvent = SingleLiveEvent<Boolean>()
    private val openMenuEventLive: LiveData<Boolean> = openMenuEvent

    /**
     * Each event field below gains one source per child that feeds it. For example, a
     * NextClassVisit child and a NextAppointmentVisit child both push into nextVisitState, and
     * observers cannot tell which child sent a value.
     */
    private val nextVisitState = ActionEvent<Announcement>()
    private val nextVisitStateLive: LiveData<Announcement> =
        nextVisitState

    private val nextVisitAction = ActionEvent<HomeSection>()
    private val nextVisitActionLive: LiveData<HomeSection> = nextVisitAction

    private val whatsHotState = ActionEvent<Reminder>()
    private val whatsHotStateLive: LiveData<Reminder> =
        whatsHotState

    private val lastVisitState = ActionEvent<Promotion>()
    private val lastVisitStateLive: LiveData<Promotion> =
        lastVisitState

    private val milestoneState = ActionEvent<NextVisitEvent>()
    private val milestoneStateLive: LiveData<NextVisitEvent> =
        milestoneState

    private val newVideosState = ActionEvent<Boolean>()
    private val newVideosStateLive: LiveData<Boolean> =
        newVideosState

    private val upcomingClassesState = ActionEvent<Boolean>()
    private val upcomingClassesStateLive: LiveData<Boolean> =
        upcomingClassesState

    private val upcomingClassesAction = ActionEvent<Announcement>()
    private val upcomingClassesActionLive: LiveData<Announcement> =
        upcomingClassesAction

    private val staffListState = ActionEvent<ClassStaffList>()
    private val staffListStateLive: LiveData<ClassStaffList> =
        staffListState

    private val lastVisitUiState = ActionEvent<LastVisitUiState>()
    private val lastVisitUiStateLive: LiveData<LastVisitUiState> =
        lastVisitUiState

    private val newVideosAction = ActionEvent<Boolean>()
    private val newVideosActionLive: LiveData<Boolean> =
        newVideosAction

    private val promoGroupTitle = ActionEvent<String>()
    private val promoGroupTitleLive: LiveData<String> =
        promoGroupTitle

    private val promoGroupState = ActionEvent<WapPromoGroupEntity>()
    private val promoGroupStateLive: LiveData<WapPromoGroupEntity> =
        promoGroupState

    private val milestoneAction = ActionEvent<MilestoneData>()
    private val milestoneStatus : LiveData<MilestoneData> = milestoneAction
    /**
     * Construction starts a load with forced refresh right away.
     */
    init {
        load(true)
    }

    /**
     * Marks coming-up classes as unavailable when the guest bookings repository
     * returns entries for them.
     */
    private suspend fun checkGuestVisitsForComingUpClasses(
        entity: HomeEntity.UpcomingClassesEntity
    ): HomeEntity.UpcomingClassesEntity {
        // With the flag off, the entity is returned unchanged and no repository calls are made.
        if (!DevelopmentFlags.BOBOAG_V1.isEnabled()) return entity

        // The repository is called once per class, one after another, inside this suspend
        // function. A failure thrown by any call propagates up to loadModules.
        val classesWithAvailabilityInfo = entity.classes.map { classEntity ->
            var modifiedEntity = classEntity
                // The coordinates are converted with toInt, which drops the fraction. For example,
                // a latitude of 40.71 is sent as 40.
                val siteClasses = guestBookingsRepository.getClassLocations(
                    classEntity.classInstanceId,
                    classEntity.location.latitude.toInt(),
                    classEntity.location.longitude.toInt()
                )
                // Any non-empty result marks the class Unavailable. An empty result keeps the
                // original class entity.
                if (siteClasses.isNotEmpty()) {
                    modifiedEntity =
                        modifiedEntity.copy(bookabilityStatus = BookabilityStatus.Unavailable)
                }

            modifiedEntity
        }
        // The input entity is left untouched; the caller receives a copy with the new list of
        // classes.
        return entity.copy(
            classes = classesWithAvailabilityInfo
        )
    }

    /**
     * Outside DEVELOPMENT, this replaces any running module collector. In DEVELOPMENT nothing is
     * fetched, so modules stays as the empty list posted by load.
     */
    private fun fetchModules(forceRefresh: Boolean) {
        if (ApiEnvironment.current() != Endpoint.DEVELOPMENT) {
            fetchModulesJob?.cancel()
            fetchModulesJob = getHomeModules(ModulesRequest(forceRefresh))
                .composeResult()
                .onEach { result ->
                    if (result is FunctionalResult.Success) {
                        // Modules are built before the gym-settings check. A failure result skips
                        // both steps.
                        loadModules(result.value, forceRefresh)
                        loadMessengerAi()
                    }
                    // Cleared after every emission, whether it succeeded or not, so a later load
                    // call can fetch again. Each successful emission rebuilds the whole module
                    // list.
                    isLoaded = false
                }
                .launchIn(viewModelScope)
        } else {
            isLoaded = false
            modulesLoading.postValue(false)
        }
    }
    /**
     * Takes only the first gym-settings value. The flag becomes true only when showPromos is set
     * and promoText contains non-whitespace text. The assignment uses value rather than postValue,
     * which works here because the collector runs in viewModelScope on the main thread.
     */
    private suspend fun loadMessengerAi() {
        val listOfSettings = getGymSettings.invoke().first()
        showAchievementsFlag.value = listOfSettings.showPromos && listOfSettings.promoText.isNotBlank()
    }

    @Suppress("CyclomaticComplexMethod")
    private suspend fun loadModules(modules: List<HomeEntity>, forceRefresh: Boolean) {
        // Children are collected in this local list and published in one post at the end, so
        // observers never see a half-built list.
        val modulesViewModel = mutableListOf<ViewModel>()

        // Classes are grouped by a PlaceId built from the class instance id. If class 42 appears
        // both as the next visit and in an upcoming list, both entries land under key "42" and
        // receive the same reservation.
        val groupedClasses = mutableMapOf<PlaceId, MutableList<HomeClassEntity>>()
        // Reordering happens before grouping, so a module inserted or moved here gets the same
        // reservation treatment as the list that is rendered.
        val filteredModules = processModulesForWhatsHot(modules, forceRefresh)
        filteredModules.forEach {
            if (it is HomeEntity.NextClassVisitEntity) {
                val placeID = PlaceId(it.scheduleInstance.classInstanceId.toString())
                groupedClasses[placeID]?.add(it.scheduleInstance) ?: run {
                    groupedClasses[placeID] = mutableListOf(it.scheduleInstance)
                }
            } else if (it is HomeEntity.UpcomingClassesEntity) {
                for (item in it.classes){
                    val placeID = PlaceId(item.classInstanceId.toString())
                    groupedClasses[placeID]?.add(item) ?: run {
                        groupedClasses[placeID] = mutableListOf(item)
                    }
                }
            } else if (it is HomeEntity.LastClassVisitEntity) {
                val placeID = PlaceId(it.scheduleInstance.classInstanceId.toString())
                groupedClasses[placeID]?.add(it.scheduleInstance) ?: run {
                    groupedClasses[placeID] = mutableListOf(it.scheduleInstance)
                }
            }
        }
        // The reservation lookup happens only when at least one class entry exists.
        if (groupedClasses.isNotEmpty()) {
            // With no selected subscriber client id, reservations are skipped entirely and the
            // classes keep whatever spotReservation they already had.
            getSelectedSubscriberClientId.execute()?.let { clientId ->
                val reservationsByClass = try {
                    getReservation.fetchReservations(
                        clientId.asSubscriberClientId(),
                        groupedClasses.mapValues { (_, classes) ->
                            val location = classes.first()
                            ClassLocation(
                                Longitude(location.location.longitude.toString()),
                                Latitude(location.location.latitude.toString())
                            )
                        }
                    )
                } catch (e: Exception) {
                    // Cancellation is rethrown so that cancelling the fetch job still stops this
                    // coroutine. Any other failure is treated as if no reservations were found.
                    if (e is CancellationException) throw e
                    emptyMap()
                }
                // Only CONFIRMED reservations are attached; reservations with any other status are
                // dropped here.
                val resData = reservationsByClass.filter { it.value.status == SpotReservation.Status.CONFIRMED }
                resData.forEach { reservation ->
                    groupedClasses[reservation.key]?.forEach {
                        it.spotReservation = reservation.value
                    }
                }
            }
        }
        // One child is created per module, in list order. Entity types without a branch below are
        // skipped and produce no child.
        for (module in filteredModules) {
            when (module) {
                is HomeEntity.WelcomeMessageEntity -> {
                    CustomHomeMessageViewModel().apply {
                        setWelcomeMessage(module)
                        modulesViewModel.add(this)
                    }
                }

                is HomeEntity.WhatsHotEntity -> {
                    WhatsHotViewModel(
                        getApplication(),
                        getWapGlobalSettings
                    ).apply {
                        setPromoGroups(module.promoGroups)
                        // The child's promo-group selection is forwarded into promoGroupState,
                        // which the screen reads through promoGroup.
                        promoGroupState.addSource(selectedPromoGroup()) { promoGroupState.value = it }
                        modulesViewModel.add(this)
                    }
                }

                is HomeEntity.NextClassVisitEntity -> {
                    // Receives the late-cancellation flag as it stands at this moment, not a live
                    // value.
                    NextVisitViewModel(
                        getSiteSettings,
                        getGymSettings,
                        signInClient,
                        cancelClass,
                        cancelAppointment,
                        buildUriWithNonce,
                        deepLinkRepository,
                        getShortenedLink,
                        enableLateCancellation,
                        getSelectedGymInfo
                    ).apply {
                        setVisit(module.toNextClassVisit())
                        nextVisitState.addSource(announcements()) { nextVisitState.value = it }
                        nextVisitAction.addSource(sections()) { nextVisitAction.value = it }
                        lastVisitState.addSource(promotions()) { lastVisitState.value = it }
                        milestoneState.addSource(
                            nextVisitEvents()
                        ) { milestoneState.value = it }
                        // Only the class variant forwards reminders into whatsHotState; the
                        // appointment variant below does not.
                        whatsHotState.addSource(reminders()) { whatsHotState.value = it }
                        modulesViewModel.add(this)
                    }
                }

                is HomeEntity.NextAppointmentVisitEntity -> {
                    // Same wiring as the class variant, minus the reminders source.
                    NextVisitViewModel(
                        getSiteSettings,
                        getGymSettings,
                        signInClient,
                        cancelClass,
                        cancelAppointment,
                        buildUriWithNonce,
                        deepLinkRepository,
                        getShortenedLink,
                        enableLateCancellation,
                        getSelectedGymInfo
                    ).apply {
                        setVisit(module.toNextAppointmentVisit())
                        nextVisitState.addSource(
                            announcements()
                        ) { nextVisitState.value = it }
                        nextVisitAction.addSource(
                            sections()
                        ) { nextVisitAction.value = it }
                        lastVisitState.addSource(
                            promotions()
                        ) { lastVisitState.value = it }
                        milestoneState.addSource(
                            nextVisitEvents()
                        ) { milestoneState.value = it }
                        modulesViewModel.add(this)
                    }
                }

                is HomeEntity.NoClassEntity -> {
                    // This child is given no data. Its events feed newVideosState, the same event
                    // that showShowAchievementsMessage posts to.
                    LocationViewModel().apply {
                        newVideosState.addSource(events()) { newVideosState.value = it }
                        modulesViewModel.add(this)
                    }
                }

                is HomeEntity.UpcomingClassesEntity -> {
                    UpcomingClassesViewModel().apply {
                        // The guest-booking check runs here, once per UpcomingClasses module,
                        // before the child receives its data. It therefore delays the rest of the
                        // list.
                        val enrichedModule = checkGuestVisitsForComingUpClasses(module)
                        setUpcomingClasses(enrichedModule)
                        upcomingClassesState.addSource(upcomingState()) { upcomingClassesState.value = it }
                        upcomingClassesAction.addSource(
                            upcomingAction()
                        ) { upcomingClassesAction.value = it }
                        modulesViewModel.add(this)
                    }
                }

                is HomeEntity.LastClassVisitEntity -> {
                    // globalSettings may still be null here if the settings collector has not yet
                    // delivered a success.
                    LastVisitViewModel(
                        getGymSettings, getAppointmentsWithMetrics, globalSettings
                    ).apply {
                        setLastVisit(module.toLastClassVisit())
                        staffListState.addSource(staffList()) { staffListState.value = it }
                        lastVisitUiState.addSource(
                            visitUiState()
                        ) { lastVisitUiState.value = it }
                        modulesViewModel.add(this)
                    }
                }

                is HomeEntity.LastAppointmentVisitEntity -> {
                    LastVisitViewModel(
                        getGymSettings, getAppointmentsWithMetrics, globalSettings
                    ).apply {
                        setLastVisit(module.toLastAppointmentVisit())
                        staffListState.addSource(
                            staffList()
                        ) { staffListState.value = it }
                        lastVisitUiState.addSource(
                            visitUiState()
                        ) { lastVisitUiState.value = it }
                        modulesViewModel.add(this)
                    }
                }

                is HomeEntity.NewVideosEntity -> {
                    NewVideosViewModel().apply {
                        setNewVideos(module)
                        newVideosAction.addSource(videoSelected()) { newVideosAction.value = it }
                        promoGroupTitle.addSource(
                            selectedTitle()
                        ) { promoGroupTitle.value = it }
                        modulesViewModel.add(this)
                    }
                }

                is HomeEntity.NoAppointmentEntity -> {
                    // This child gets no data from the module. Only its milestone output is
                    // forwarded, and the screen reads it through milestoneStatusFlow.
                    MilestoneViewModel(
                        getVisits,
                        milestoneRepository,
                        sharedPreferencesMilestoneStorage
                    ).apply {
                        milestoneAction.addSource(
                            milestoneData()
                        ) { milestoneAction.value = it }
                        modulesViewModel.add(this)
                    }
                }

                else -> {}
            }
        }
        // postValue is used, so observers receive the new list on the main thread. modulesLoading
        // is cleared right after.
        this.modules.postValue(modulesViewModel)
        modulesLoading.postValue(false)
    }
    private suspend fun processModulesForWhatsHot(
        modules: List<HomeEntity>,
        forceRefresh: Boolean
    ): List<HomeEntity> {
        // Reads the current gym settings and all promo groups on every call; forceRefresh does not
        // apply to these two reads.
        val listOfSettings = getSelectedGymInfo.fetchCurrentGymInfo().settings
        val promoGroups = getPromoGroups.execute()
        // Without enabled promos and at least one group, no WhatsHot module is added, and only the
        // achievements module may be inserted.
        if (!listOfSettings.promosEnabled || promoGroups.isEmpty()) {
            if (shouldShowAchievements()) {
                val mutableModules = modules.toMutableList()
                val nextAppointmentIndex = mutableModules.indexOfFirst { it is HomeEntity.NextAppointmentVisitEntity }
                val nextClassIndex = mutableModules.indexOfFirst { it is HomeEntity.NextClassVisitEntity }
                val welcomeMessageIndex = mutableModules.indexOfFirst { it is HomeEntity.WelcomeMessageEntity }

                // The achievements module goes just after the first next-appointment entry, else
                // the first next-class entry, else the welcome message, else at the start. For
                // example, [Welcome, NextClass, Upcoming] gives nextClassIndex 1, so it is
                // inserted at 2, producing [Welcome, NextClass, NoAppointment, Upcoming].
                val insertIndex = when {
                    nextAppointmentIndex >= 0 -> nextAppointmentIndex + 1
                    nextClassIndex >= 0 -> nextClassIndex + 1
                    welcomeMessageIndex >= 0 -> welcomeMessageIndex + 1
                    else -> 0
                }

                mutableModules.add(insertIndex, HomeEntity.NoAppointmentEntity)
                return mutableModules
            }

            return modules
        }

        // Promos are fetched one group at a time, taking only the first emission for each group.
        // One group then holds one list of promos.
        val whatsHotGroups = mutableListOf<HomeWhatsHotEntity>()
                for (pG in promoGroups) {
                    getPromos.fetchPromos(
                        PromoRequest(
                            pG.id.toString(),
                            forceRefresh
                        )
                    ).first().let {
                        whatsHotGroups.add(HomeWhatsHotEntity(pG, it))
                    }
                }
        val whatsHot = HomeEntity.WhatsHotEntity(whatsHotGroups)
        // Calculate new modules
        val newModules = mutableListOf<HomeEntity>().apply {
            addAll(modules.filterIsInstance<HomeEntity.WelcomeMessageEntity>())
            addAll(modules.filterIsInstance<HomeEntity.NextClassVisitEntity>())
            addAll(modules.filterIsInstance<HomeEntity.NextAppointmentVisitEntity>())
            if (shouldShowAchievements()) {
                add(HomeEntity.NoAppointmentEntity)
            }
            add(whatsHot)
            addAll(
                modules.filter {
                    it !is HomeEntity.WelcomeMessageEntity &&
                            it !is HomeEntity.NextClassVisitEntity &&
                            it !is HomeEntity.NextAppointmentVisitEntity
                }
            )
        }
        return newModules
    }
    /**
     * Both development and product milestone flags must be on. The global settings must enable
     * achievements, and the user must be logged in. The flag checks come first, so the settings
     * are fetched only when both flags are on.
     */
    private suspend fun shouldShowAchievements(): Boolean {
        if (!DevelopmentFlags.CLIENT_MILESTONES_P0.isEnabled() || !ProductFlags.CLIENT_MILESTONES_P0.isEnabled()) return false
        val globalSettings = getWapGlobalSettings.fetchWapLocations()
        return globalSettings.enableAchievements && userLoginStatus.isLoggedIn()
    }

    /**
     * Acts only on the first NextVisitViewModel in the current list. Nothing happens if no list
     * has been set or the list has no such child.
     */
    fun showLateCancellation(isLateCancellation: Boolean) {
        modules.value?.let { vms ->
            val model = vms.filterIsInstance(NextVisitViewModel::class.java).firstOrNull()
            model?.cancelVisit(isLateCancellation)
        }
    }
    fun showOpenMenu() {
        openMenuEvent.postValue(true)
    }

    fun showLateCancelMessage() {
        lateCancelEvent.postValue(true)
    }
    /**
     * Returns the backing field itself, so callers can read and write the same object that
     * observers watch.
     */
    fun getLoadingState(): MutableLiveData<Boolean> {
        return loadingState
    }

    val openMenu: LiveData<Boolean>
        get() = openMenuEventLive

    val hasNoModulesLiveData: LiveData<Boolean>
        get() = hasNoModules

    val staffList_live: LiveData<ClassStaffList>
        get() = staffListStateLive

    fun getErrorMessage(): MutableLiveData<String> {
        return errorMessage
    }

    fun getEmptyStateResId(): MutableLiveData<Int> {
        return emptyStateResId
    }

    val showingHome: LiveData<Boolean>
        get() = isShowingHome

    val milestoneStatusFlow: LiveData<MilestoneData>
        get() = milestoneStatus

    fun getModules(): MutableLiveData<List<ViewModel>> {
        return modules
    }

    val titleResIdLiveData: MutableLiveData<Int>
        get() = titleResId

    val modulesLoadingLiveData: MutableLiveData<Boolean>
        get() = modulesLoading

    val uiStateLiveData: MutableLiveData<HomeUiState>
        get() = uiState

    val lastVisit: LiveData<Promotion>
        get() = lastVisitStateLive

    val nextVisit: LiveData<HomeSection>
        get() = nextVisitActionLive

    val whatsHot: LiveData<Reminder>
        get() = whatsHotStateLive

    val nextVisitLive: LiveData<Announcement>
        get() = nextVisitStateLive

    val milestone: LiveData<NextVisitEvent>
        get() = milestoneStateLive

    val newVideos: LiveData<Boolean>
        get() = newVideosStateLive

    val lateCancel: LiveData<Boolean>
        get() = lateCancelEventLive

    val locationPickerIconVisible: LiveData<Boolean>
        get() = showLocationPickerIcon

    val refresh: LiveData<Boolean>
        get() = refreshEventLive

    val upcomingClasses: LiveData<Boolean>
        get() = upcomingClassesStateLive

    val upcomingClassesActionLiveData: LiveData<Announcement>
        get() = upcomingClassesActionLive

    val newVideosActionLiveData: LiveData<Boolean>
        get() = newVideosActionLive

    val lastVisitUi: LiveData<LastVisitUiState>
        get() = lastVisitUiStateLive

    val promoGroup: LiveData<WapPromoGroupEntity>
        get() = promoGroupStateLive

    val promoGroupTitleLiveData: LiveData<String>
        get() = promoGroupTitleLive

    /**
     * This posts to the same event that LocationViewModel children feed, so observers of newVideos
     * receive both.
     */
    fun showShowAchievementsMessage() {
        newVideosState.postValue(true)
    }

    /**
     * Observers of refresh receive this value.
     */
    fun showUpcomingMessage() {
        refreshEvent.postValue(true)
    }

    /**
     * Like showLateCancellation, this reaches only the first NextVisitViewModel, if one exists.
     */
    fun showNextVisitLateMessage() {
        modules.value?.let { vms ->
            val model = vms.filterIsInstance(NextVisitViewModel::class.java).firstOrNull()
            model?.showLateMessage()
        }
    }

    /**
     * Calls made while isLoaded is true are ignored, including their forceRefresh value.
     */
    fun load(forceRefresh: Boolean) {
        if (!isLoaded) {
            isLoaded = true
            // Clearing the list first makes hasNoModules report true and shows loading until the
            // new modules arrive.
            modules.postValue(emptyList())
            modulesLoading.postValue(true)
            loadJob?.cancel()
            // Restarted on each load. Its value is captured by each NextVisitViewModel when that
            // child is built.
            loadJob = userLoginStatus.observe()
                .onEach { isLoggedIn ->
                    enableLateCancellation = isLoggedIn
                }
                .launchIn(viewModelScope)

            locationJob?.cancel()
            // Stores each successful selected-location value. Failure results leave the previous
            // value in place.
            locationJob = getSelectedLocation.watch()
                .composeResult()
                .onEach { draftResult ->
                    if (draftResult is FunctionalResult.Success) {
                        this@HomeViewModel.selectedLocation = draftResult.value
                    }
                }
                .launchIn(viewModelScope)

            // Records the latest successful global settings for later LastVisitViewModel children.
            getWapGlobalSettings.invoke(null)
                .composeResult()
                .onEach { wapGlobalSettings ->
                    if (wapGlobalSettings is FunctionalResult.Success) {
                        globalSettings = wapGlobalSettings.value
                    }
                }
                .launchIn(viewModelScope)
            // launchIn does not wait for the collectors above, so loadModules may run before
            // enableLateCancellation or globalSettings hold their first value.
            fetchModules(forceRefresh)
        }
    }
}
