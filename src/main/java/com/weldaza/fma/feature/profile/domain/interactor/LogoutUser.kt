/*
 * Signs the current user out: it stops geofencing, clears auth tokens and stored credentials,
 * detaches the user from the auth service, wipes cached account data, then reports the logout and
 * records an analytics screen event. invoke runs the full sequence and hands the data wipe to
 * purgeUserData, which runs the deletions on the IO dispatcher and passes payment data to
 * PurgePaymentMethods. softLogout clears only the sign-in state and leaves cached data in place.
 * In invoke, the token, credential and auth-user steps come before the purge, and reporting comes
 * last.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import app.analytics.ScreenAnalytics
import app.analytics.AnalyticsConfig.ActionEvents
import app.analytics.AnalyticsConfig.EventLabels
import app.analytics.AnalyticsConfig.ScreenIds
import com.weldaza.fma.core.data.cache.GuestBookingDao
import com.weldaza.fma.core.data.cache.PassesDao
import com.weldaza.fma.core.data.cache.PurchaseHistoryDao
import com.weldaza.fma.core.data.cache.SubscriberUserProfileDao
import com.weldaza.fma.core.data.cache.UserSiteDao
import com.weldaza.fma.core.domain.UseCase
import com.weldaza.fma.core.domain.UserLogoutEvent
import com.weldaza.fma.core.functional.DispatcherProvider
import com.weldaza.fma.feature.profile.domain.param.LogoutReason
import com.weldaza.fma.feature.profile.domain.param.LogoutUserParam
import com.galrelor.data.services.LorrenorAuth
import app.api.contracts.AuthTokenManager
import app.api.contracts.ConnectProfileRepository
import app.api.contracts.LogoutReportingService
import app.api.contracts.UserIdentityRepository
import credentials.CredentialsManager
import geofence.GeoFenceEngager
import kotlinx.coroutines.withContext
import tracking.ActionStatus
import virtualwellness.VirtualWellnessRepository

class LogoutUser(
    private val connectUserProfileRepository: ConnectProfileRepository,
    private val relatedUserIdentityInfoRepository: UserIdentityRepository,
    private val engageGeoFence: GeoFenceEngager,
    private val purgePaymentMethods: PurgePaymentMethods,
    private val purchaseHistoryDao: PurchaseHistoryDao,
    private val passwordAuthorizationRepository: AuthTokenManager,
    private val passesDao: PassesDao,
    private val virtualWellnessRepository: VirtualWellnessRepository,
    private val credentialsManager: CredentialsManager,
    private val dispatchers: DispatcherProvider,
    private val mbAuth: LorrenorAuth,
    private val userLogoutReportingService: LogoutReportingService,
    private val subscriberClientProfileDao: SubscriberUserProfileDao,
    private val userSiteDao: UserSiteDao,
    private val guestBookingsDao: GuestBookingDao
) : UseCase<LogoutUserParam?, Unit> {

    override suspend operator fun invoke(param: LogoutUserParam?) {
        // A null param or a null reason counts as user-initiated, which also picks the more screen
        // id for the analytics event below.
        val reason = param?.reason ?: LogoutReason.UserInitiated

        engageGeoFence.stop {} // Disable Geo fence
        passwordAuthorizationRepository.clearTokens()
        credentialsManager.clearCredentials(null)
        mbAuth.setUser(null)
        // purgeUserData suspends until every deletion finishes, so the caller's optional callback
        // on the next line runs only after the cached data is gone.
        purgeUserData() // Purge User DB data
        param?.callback?.invoke()
        // When no source is given, the logout is reported with a custom source labelled Unknown.
        val source = param?.source ?: UserLogoutEvent.LogoutSource.Custom("Unknown")
        userLogoutReportingService.reportLogout(reason, source)

        // For example, a UserInitiated reason logs screen id more, while any other reason, such as
        // SoftLogout, logs app; the event name is appLaunch either way.
        logScreen(
            screenId = if (reason == LogoutReason.UserInitiated) {
                ScreenIds.more
            } else {
                ScreenIds.app
            },
            eventName = if (reason == LogoutReason.UserInitiated) {
                EventLabels.appLaunch
            } else {
                EventLabels.appLaunch
            }
        )
    }

    /**
     * Clears the auth service's user before switching to the IO dispatcher; the deletions run one
     * after another, so if one throws, the later ones are skipped and the exception reaches the
     * caller.
     */
    suspend fun purgeUserData() {
        mbAuth.clearUser()

        withContext(dispatchers.io()) {
            subscriberClientProfileDao.deleteSubscriberUserProfiles()
            purchaseHistoryDao.deleteAllPurchaseHistory()
            passesDao.clearAll()
            virtualWellnessRepository.clearVirtualWellness()
            connectUserProfileRepository.clearProfile()
            relatedUserIdentityInfoRepository.clearUserIdentity()
            purgePaymentMethods(Unit)
            userSiteDao.clearAll()
            guestBookingsDao.clearBookings()
        }
    }

    /**
     * Does not suspend and touches no cache: it clears credentials, tokens and the auth user and
     * reports a SoftLogout, while profile, purchase, pass and booking data stay stored.
     */
    fun softLogout() {
        credentialsManager.clearCredentials(null)
        passwordAuthorizationRepository.clearTokens()
        mbAuth.setUser(null)
        userLogoutReportingService.reportLogout(
            logoutReason = LogoutReason.SoftLogout,
            source = UserLogoutEvent.LogoutSource.SoftLogout
        )
        mbAuth.clearUser()
        logScreen(
            screenId = ScreenIds.app,
            eventName = EventLabels.appLaunch
        )
    }

    private fun logScreen(screenId: String, eventName: String) {
        ScreenAnalytics.trackScreen(
            ActionStatus.success(),
            screenId = screenId,
            screenEventName = eventName,
            actionEventName = ActionEvents.removeAccessToken
        )
    }

}
