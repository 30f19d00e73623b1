/*
 * Registers the home feature's objects with Koin: the content service, the promo repository bound
 * to its interface, the use cases for modules, promos, reservations, visits and milestones, and
 * the home and promos pager view models. Each single is built once, on first request, and then
 * shared; each get() is filled by type from the container when that happens. The use cases built
 * here draw on objects registered above, such as GetHomeModules using HomeService and GetPromos
 * using the PromoRepository binding.
 */
package com.weldaza.fma.feature.home.di

import app.api.contracts.PromoRepository
import com.galrelor.pickaspot.domain.usecase.GetReservation
import com.weldaza.fma.core.data.PromoRepositoryImpl
import com.weldaza.fma.core.data.remote.service.HomeService
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.home.domain.interactor.GetHomeModules
import com.weldaza.fma.feature.home.domain.interactor.GetPromoGroups
import com.weldaza.fma.feature.home.domain.interactor.GetPromos
import com.weldaza.fma.feature.home.presentation.viewmodel.HomeViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.PromosPagerViewModel
import com.weldaza.fma.feature.milestones.data.MilestoneRepository
import com.weldaza.fma.feature.milestones.data.SharedPreferencesMilestoneStorage
import com.weldaza.fma.feature.navigation.domain.interactor.GetLocationMode
import com.weldaza.fma.feature.performancemetrics.domain.interactor.GetAppointmentsWithMetrics
import com.weldaza.fma.feature.profile.domain.interactor.CancelAppointmentFlow
import com.weldaza.fma.feature.profile.domain.interactor.GetMilestoneVisits
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import deeplink.DeepLinkRepository
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * Home: its content service, the promo repository, the modules and promos use cases, milestones, and the home and promos
 * pager view models.
 */
val homeModule = module {
    single { HomeService(get()) }
    // The five arguments are GetCurrentGymInfo, GetUserLoginStatus, GetUpcomingVisits,
    // GetPreviousVisits and HomeService, matched by type, so only one of each may be resolvable.
    single { GetHomeModules(get(), get(), get(), get(), get()) }
    single { GetPromoGroups(get()) }
    // Typed as the PromoRepository interface, so a get() asking for PromoRepository, as in
    // GetPromos below, receives this implementation.
    single<PromoRepository> { PromoRepositoryImpl(get()) }
    single { GetPromos(get(), get()) }
    // Only the HTTP client and the token manager are injected; the identity URL keeps its default.
    single { GetSelectedSubscriberClientId(get(), get()) }
    single { GetLocationMode(get(), get()) }
    single { GetReservation() }
    single { CancelAppointmentFlow(get()) }
    single { BuildUriWithNonce() }
    single { DeepLinkRepository() }
    single { GetAppointmentsWithMetrics() }
    single { GetMilestoneVisits(get()) }
    single { MilestoneRepository(get()) }
    // Needs androidContext(), so the Koin start-up must have been given the Android context.
    single { SharedPreferencesMilestoneStorage(androidContext()) }
    // The view model is built per owner with the application first; its remaining arguments are
    // matched by type and position, so adding or reordering its constructor parameters means
    // changing this list.
    viewModel {
        HomeViewModel(
            androidApplication(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(),
            get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()
        )
    }
    viewModel { PromosPagerViewModel() }
}
