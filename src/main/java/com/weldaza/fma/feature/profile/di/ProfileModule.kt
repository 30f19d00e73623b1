/*
 * Declares the Koin bindings for the profile schedule, its reviews and blocked reviews, visit
 * cancelling, and logout. Singles are shared for the container's life, factories are built anew on
 * each request, and the view model is scoped to its owner. Constructor arguments come from get()
 * and are matched by type, except for the Gson and DispatcherProvider instances created inline.
 */
package com.weldaza.fma.feature.profile.di

import app.api.contracts.ConnectProfileRepository
import app.api.contracts.CreditCardRepository
import app.api.contracts.PaymentMethodRepository
import app.api.contracts.UserIdentityRepository
import com.google.gson.Gson
import com.weldaza.fma.core.data.ConnectProfileRepositoryImpl
import com.weldaza.fma.core.data.CreditCardRepositoryImpl
import com.weldaza.fma.core.data.PaymentMethodRepositoryImpl
import com.weldaza.fma.core.data.UserIdentityRepositoryImpl
import com.weldaza.fma.core.data.cache.PassesDao
import com.weldaza.fma.core.functional.DispatcherProvider
import com.weldaza.fma.core.data.AbuseReportRepositoryImpl
import com.weldaza.fma.core.data.remote.service.ReviewsService
import com.weldaza.fma.core.domain.interactor.GetBlockedReviewIds
import com.weldaza.fma.feature.profile.ProfileScheduleViewModel
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetPrimarySubscriberClientProfile
import com.weldaza.fma.feature.profile.domain.interactor.GetProfileScheduleVisits
import com.weldaza.fma.feature.profile.domain.interactor.GetReviews
import com.weldaza.fma.feature.profile.domain.interactor.GetSubscriberClientCheckInId
import com.weldaza.fma.feature.profile.domain.interactor.GetSelectedSubscriberClientProfile
import com.weldaza.fma.feature.profile.domain.interactor.GetSubscriberCreditCard
import com.weldaza.fma.feature.profile.domain.interactor.LogoutUser
import com.weldaza.fma.feature.profile.domain.interactor.PurgePaymentMethods
import credentials.CredentialsManager
import credentials.DeviceCredentials
import geofence.DeviceGeoFences
import geofence.GeoFenceEngager
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import repository.AbuseReportRepository
import virtualwellness.VirtualWellnessRepository

/**
 * The profile: the schedule of visits with their reviews, cancelling, and the reported reviews.
 */
val profileModule = module {
    single { ReviewsService(get()) }
    // Bound under the interface type, so get() for AbuseReportRepository resolves to this
    // implementation, while asking for the Impl type would not.
    single<AbuseReportRepository> { AbuseReportRepositoryImpl(get()) }
    single { GetBlockedReviewIds(get(), get()) }
    single { GetReviews(get(), get()) }
    // A single shared CancelClass, so the schedule's view model receives this same instance.
    single { CancelClass(get()) }
    factory { GetSubscriberClientCheckInId(get(), get(), get()) }
    // A factory, so each get() builds a new instance and each view model gets its own use case.
    factory { GetProfileScheduleVisits(get(), get(), get(), get(), get(), get()) }
    viewModel { ProfileScheduleViewModel(get(), get()) }
    factory { GetSelectedSubscriberClientProfile(get(), get(), get()) }
    // Each creation gets its own new Gson instead of a shared one.
    factory { GetPrimarySubscriberClientProfile(get(), Gson(), get(), get()) }
    factory { GetSubscriberCreditCard() }

    // Logout: the contracts it clears, over the app's caches and the device's stand-ins.
    single<ConnectProfileRepository> { ConnectProfileRepositoryImpl(get(), get()) }
    // These bindings register implementations under their contract types, which are the only types
    // Koin will match them by.
    single<UserIdentityRepository> { UserIdentityRepositoryImpl(get()) }
    single<PaymentMethodRepository> { PaymentMethodRepositoryImpl(get()) }
    single<CreditCardRepository> { CreditCardRepositoryImpl() }
    single<GeoFenceEngager> { DeviceGeoFences() }
    single<CredentialsManager> { DeviceCredentials() }
    // The build keeps no passes or virtual wellness content, so there is nothing of theirs to clear.
    single<PassesDao> { object : PassesDao { override suspend fun clearAll() = Unit } }
    // Anonymous objects satisfy each contract with a clear call that returns at once.
    single<VirtualWellnessRepository> { object : VirtualWellnessRepository { override suspend fun clearVirtualWellness() = Unit } }
    factory { PurgePaymentMethods(get(), get(), DispatcherProvider()) }
    factory {
        // Takes fifteen arguments, and only the tenth is created inline. The rest are resolved by
        // the type of each parameter position, so reordering two parameters of the same type would
        // still resolve but swap what they receive.
        LogoutUser(get(), get(), get(), get(), get(), get(), get(), get(), get(), DispatcherProvider(), get(), get(), get(), get(), get())
    }
}
