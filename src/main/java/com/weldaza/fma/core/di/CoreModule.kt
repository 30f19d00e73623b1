/*
 * Registers the core data graph in Koin. Each single is built lazily on first request and then
 * shared. get() resolves each constructor argument by its registered type, so declaration order
 * does not matter. However, every requested type must be bound in this module or another loaded
 * module, or resolution fails when the instance is first built. The HttpClient the services take
 * is not declared here.
 */
package com.weldaza.fma.core.di

import android.content.Context
import androidx.room.Room
import app.api.contracts.AuthTokenManager
import app.api.contracts.LocationService
import app.api.contracts.LogoutReportingService
import app.api.contracts.SubscriberClientProfileRepository
import app.api.contracts.SubscriberInfoRepository
import app.api.contracts.SubscriberTabRepository
import app.prefs.AppSettingsStore
import app.prefs.SettingsStore
import com.weldaza.fma.core.data.AuthTokenManagerImpl
import com.weldaza.fma.core.data.GuestBookingsRepositoryImpl
import com.weldaza.fma.core.data.SubscriberClientProfileRepositoryImpl
import com.weldaza.fma.core.data.SubscriberInfoRepositoryImpl
import com.weldaza.fma.core.data.SubscriberTabRepositoryImpl
import com.weldaza.fma.core.data.UserLogoutReportingServiceImpl
import com.weldaza.fma.core.data.cache.FmaDatabase
import com.weldaza.fma.core.data.cache.SubscriberInfoCache
import com.weldaza.fma.core.data.remote.service.SubscriberGatewayService
import com.weldaza.fma.core.data.remote.service.SubscriberTabsService
import com.weldaza.fma.core.data.remote.service.UserVisitsService
import com.weldaza.fma.feature.location.domain.interactor.GetSiteSettings
import com.weldaza.fma.feature.profile.domain.interactor.GetPreviousVisits
import com.weldaza.fma.feature.profile.domain.interactor.GetUpcomingVisits
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.profile.domain.interactor.GetVisitsRequestBuilder
import com.google.gson.Gson
import connect.ConnectUserService
import location.MbLocationService
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module
import repository.ConsPlatRepository
import repository.UserVisitsRepository
import com.weldaza.fma.core.domain.interactor.GetStandardId

/**
 * Core data: the Room cache and its DAOs, the remote services (on the app's HttpClient) and the
 * repositories over them.
 */
val coreModule = module {
    // One Room database is built once. Every DAO below is fetched from it, so all DAOs share that
    // single database instance.
    single { Room.databaseBuilder(androidContext(), FmaDatabase::class.java, FmaDatabase.NAME).build() }
    single { get<FmaDatabase>().subscriberTabDao() }
    single { get<FmaDatabase>().guestBookingDao() }
    single { get<FmaDatabase>().clientAssignableIdDao() }
    single { get<FmaDatabase>().staffDao() }
    single { get<FmaDatabase>().paymentMethodDao() }
    single { get<FmaDatabase>().liabilityWaiverAgreementStateDao() }
    single { get<FmaDatabase>().countryDao() }
    single { get<FmaDatabase>().purchaseHistoryDao() }
    single { get<FmaDatabase>().serviceCategoryDao() }
    single { get<FmaDatabase>().userBusinessLinkDao() }
    single { get<FmaDatabase>().userSiteDao() }
    single { get<FmaDatabase>().wapGlobalSettingsDao() }
    single { get<FmaDatabase>().wapLocationDao() }
    single { get<FmaDatabase>().subscriberUserProfileDao() }
    single { get<FmaDatabase>().wapLocationInfoDao() }

    // get() supplies the HttpClient. Each service is built with its default base URL.
    single { SubscriberTabsService(get()) }
    single { SubscriberGatewayService(get()) }
    // One cache instance is shared by everyone who requests it.
    single { SubscriberInfoCache() }
    single { ConnectUserService(get()) }
    single { MbLocationService(get()) }
    single { UserVisitsService(get()) }

    // single<T> registers under the interface type alone. Callers must request
    // SubscriberTabRepository, not the Impl class.
    single<SubscriberTabRepository> { SubscriberTabRepositoryImpl(get(), get()) }
    single<SubscriberInfoRepository> { SubscriberInfoRepositoryImpl(get(), get()) }
    single<SubscriberClientProfileRepository> { SubscriberClientProfileRepositoryImpl(get(), get(), get()) }
    // This service is given its own new Gson rather than a shared one.
    single<LogoutReportingService> { UserLogoutReportingServiceImpl(Gson()) }
    single { UserVisitsRepository(get()) }
    single { GetSiteSettings(get(), get()) }
    single { GetVisitsRequestBuilder(get()) }
    single { GetUpcomingVisits(get(), get(), get()) }
    single { GetPreviousVisits(get(), get()) }
    // The guest bookings repository is reachable only as LocationService.
    single<LocationService> { GuestBookingsRepositoryImpl(get(), get(), androidContext()) }

    // The store uses the private SharedPreferences file named by SETTINGS. Renaming that constant
    // points the store at a different file, and settings saved earlier are no longer read.
    single<SettingsStore> { AppSettingsStore(androidContext(), androidContext().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)) }
    // bind adds AuthTokenManager as a second key for this same instance. It is reachable under
    // both the interface and the Impl type.
    single { AuthTokenManagerImpl(get(), get()) } bind AuthTokenManager::class
    single { GetUserLoginStatus(get()) }
    single { ConsPlatRepository(get()) }
    single { GetStandardId(get(), get()) }
}

/**
 * Name of the SharedPreferences file used by the settings store.
 */
private const val SETTINGS = "settings"

