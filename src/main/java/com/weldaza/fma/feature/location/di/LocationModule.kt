/*
 * Registers the location feature with Koin: services, repositories and storage as singletons, use
 * cases built on them, and view models created per owner. Each get() is resolved by type when a
 * definition is first needed, so a missing or mistyped binding fails at that moment rather than at
 * start-up. The number of get() calls here must match each class's constructor.
 */
package com.weldaza.fma.feature.location.di

import android.content.Context
import H0.GymIdStorage
import app.api.contracts.FavoriteLocationIdRepository
import app.api.contracts.SettingsRepository
import com.weldaza.fma.core.data.FavoriteLocationIdRepositoryImpl
import com.weldaza.fma.core.data.SettingsRepositoryImpl
import com.weldaza.fma.core.data.remote.service.WapLocationsService
import com.weldaza.fma.feature.location.domain.interactor.GetCurrentGymInfo
import com.weldaza.fma.feature.location.domain.interactor.GetDistanceToLocation
import com.weldaza.fma.feature.location.domain.interactor.GetGlobalSettings
import com.weldaza.fma.feature.location.domain.interactor.GetGymInfo
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import com.weldaza.fma.feature.navigation.domain.interactor.GetMultiLocationSelections
import com.weldaza.fma.feature.navigation.domain.interactor.GetQuickPickerLocations
import com.weldaza.fma.feature.navigation.domain.interactor.GetWapLocations
import com.weldaza.fma.feature.navigation.domain.interactor.UpdateLocationFavoriteStatus
import com.weldaza.fma.feature.navigation.domain.interactor.UpdateMultiLocationSelections
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationPickerViewModel
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationPickerV2ViewModel
import com.weldaza.fma.feature.navigation.domain.interactor.GetWapLocationsV2
import com.google.android.libraries.places.api.Places
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationQuickPickerViewModel
import com.weldaza.fma.feature.location.presentation.viewmodel.MultiLocationSelectorViewModel
import com.weldaza.fma.feature.profile.domain.interactor.ClearLocationData
import com.weldaza.fma.feature.splash.domain.interactor.InitializeApplicationData
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import owner.GetOwnerId

/**
 * Locations: the owner's locations and settings over the Room cache and the network, the selected
 * gym and the use cases over them.
 */
val locationModule = module {
    single { WapLocationsService(get()) }
    // Bound to the SettingsRepository contract, so consumers must ask for that interface, not the
    // implementation.
    single<SettingsRepository> { SettingsRepositoryImpl(get(), get(), get(), get()) }
    // One GymIdStorage over a private preferences file; GetSelectedGymId reads and observes the
    // gym id through it.
    single { GymIdStorage(androidContext().getSharedPreferences(LOCATION_PREFS, Context.MODE_PRIVATE)) }
    single { GetOwnerId(androidContext()) }
    single { GetSelectedGymId(get()) }
    single { SaveGymId(get()) }
    single { GetSelectedLocation(get(), get(), get()) }
    single { GetGymInfo(get()) }
    single { GetCurrentGymInfo(get(), get()) }
    single { GetGlobalSettings(get(), get()) }
    // Use cases that need the app context receive it from androidContext rather than from get().
    single { GetDistanceToLocation(get(), androidContext()) }
    single<FavoriteLocationIdRepository> { FavoriteLocationIdRepositoryImpl(get()) }
    single { GetWapLocations(get(), get()) }
    single { GetQuickPickerLocations(get(), get(), get(), androidContext()) }
    single { GetMultiLocationSelections(get()) }
    single { UpdateMultiLocationSelections(get()) }
    single { UpdateLocationFavoriteStatus(get()) }
    single { ClearLocationData() }
    single { InitializeApplicationData(get(), get(), get()) }
    single { GetWapLocationsV2(get(), get()) }
    // One Places client for the whole app, created on first request.
    single { Places.createClient(androidContext()) }
    // Each viewModel definition gives every ViewModelStoreOwner its own instance, which lives as
    // long as that owner. The singles above instead live as long as the Koin container.
    viewModel { LocationPickerViewModel(get(), get(), get()) }
    viewModel { LocationPickerV2ViewModel(get(), get(), get(), get()) }
    viewModel { MultiLocationSelectorViewModel(get(), get(), get(), get(), get(), get(), get()) }
    viewModel { LocationQuickPickerViewModel(get(), get(), get()) }
}

/**
 * Renaming this file points the gym id storage at a different preferences file, so an id saved
 * under the old name would no longer be read.
 */
private const val LOCATION_PREFS = "location"
