/*
 * Registers with Koin the view models and singletons that the bottom navigation screen pulls in.
 * View models are scoped to their owner, and each single is built once per container.
 */
package com.weldaza.fma.feature.navigation

import android.content.Context
import com.weldaza.fma.feature.book.GuestBookingsViewModel
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.feature.notifications.domain.interactors.RegisterUser
import com.weldaza.fma.util.ClientSession
import com.weldaza.fma.util.PreferenceWriter
import com.weldaza.fma.util.SettingsReader
import config.NavigationConfig
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * What [BottomNavigationActivity] takes from Koin.
 */
val navigationModule = module {
    viewModel { BottomNavigationViewModel() }
    viewModel { BottomBarViewModel() }
    // Its two constructor arguments are resolved by Koin by type.
    viewModel { UserViewModel(get(), get()) }
    viewModel { GuestBookingsViewModel(get()) }
    single { NavigationConfig() }
    // All three singles wrap the same private preferences file named by PREFERENCES, so each sees
    // the others' writes.
    single { SettingsReader(androidContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)) }
    single { PreferenceWriter(androidContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)) }
    single { ClientSession(androidContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)) }
    single { RegisterUser() }
}

private const val PREFERENCES = "preferences"
