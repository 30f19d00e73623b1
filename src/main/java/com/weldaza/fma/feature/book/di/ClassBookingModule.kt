/*
 * Registers with Koin the use cases and the view model of the class detail screen. Check-in, link
 * shortening, both calendar use cases and the invite link builder are singles shared by every
 * consumer. The rest are factories, made anew at each injection. ClassDetailViewModel takes its
 * many collaborators by type from this and other loaded modules, with Dispatchers.IO as its last
 * argument.
 */
package com.weldaza.fma.feature.book.di

import app.api.contracts.UserIdentityRepository
import com.weldaza.fma.feature.book.domain.interactor.AddClassesToCalendar
import com.weldaza.fma.feature.book.domain.interactor.AddClientToClass
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetClassSettings
import com.weldaza.fma.feature.book.domain.interactor.GetGuestBookingCoreSetting
import com.weldaza.fma.feature.book.domain.interactor.GetShortenedLink
import com.weldaza.fma.feature.book.domain.interactor.GetUserCalendars
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.domain.interactor.SignInClient
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedRelatedIdentityUserId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedRelatedUserIdentityInfo
import com.weldaza.fma.feature.familyaccounts.domain.interactor.HasRelatedUsers
import com.weldaza.fma.feature.profile.domain.interactor.GetIdentityUserFirstName
import com.galrelor.pickaspot.domain.usecase.ConfirmReservation
import com.galrelor.pickaspot.domain.usecase.IsPickASpotClass
import invite.InviteLinkBuilder
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassDetailViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/** The booking actions' use cases: check in, share links, add to the device's calendar, a
 * booked visit's cancellation window; a class's details and the screen's settings; booking the user
 * into a class; the family member booked for and the pick-a-spot checks of the class detail screen, and its view model. */
val classBookingModule = module {
    single { SignInClient(get()) }
    single { GetShortenedLink(get()) }
    // Both calendar use cases take the Context that Koin was started with, because they reach the
    // device's calendar provider through its ContentResolver.
    single { GetUserCalendars(androidContext()) }
    single { AddClassesToCalendar(androidContext()) }
    factory { GetVisitCancellationState(get(), get(), get()) }
    factory { GetClassDetails(get(), get(), get(), get()) }
    factory { GetClassSettings(get(), get()) }
    factory { GetGuestBookingCoreSetting(get(), get(), get()) }
    factory { AddClientToClass(get(), get(), get()) }
    factory { GetSelectedRelatedIdentityUserId() }
    factory { GetSelectedRelatedUserIdentityInfo() }
    factory {
        // The repository is resolved once per factory call and captured by the lambda. The lambda
        // lists the user ids of dependent identities, drops identities with no userId, and treats
        // a null list as empty.
        val userIdentityRepository = get<UserIdentityRepository>()
        HasRelatedUsers { userIdentityRepository.getUserIdentities(null).orEmpty().filter { it.isDependent }.mapNotNull { it.userId } }
    }
    factory { GetIdentityUserFirstName(get(), get(), get()) }
    factory { IsPickASpotClass() }
    factory { ConfirmReservation() }
    viewModel {
        // Arguments are resolved by the type of each constructor parameter. Adding or reordering a
        // parameter needs a matching binding in a loaded module, or Koin fails when the view model
        // is first requested.
        ClassDetailViewModel(
            get(), get<GetClassDetails>(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(),
            get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(),
            get(), get(), get(), get(), get(), get(), get(), get(), Dispatchers.IO,
        )
    }
    single { InviteLinkBuilder() }
}
