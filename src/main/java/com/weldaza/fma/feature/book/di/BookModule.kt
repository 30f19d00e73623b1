/*
 * Registers with Koin what the book tab needs: the use cases that pick the selected location and
 * its gym settings and build the subscriber tabs, a Retrofit ClassService, the class repository, a
 * location cache and the filter view model. Each get() is filled by type from this or another
 * loaded module, so every requested type must be bound somewhere when Koin starts. Factories give
 * a new instance at each injection, while singles are built once and shared.
 */
package com.weldaza.fma.feature.book.di

import app.api.contracts.LocationCache
import com.google.gson.Gson
import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.core.functional.DispatcherProvider
import com.weldaza.fma.feature.book.classes.BookFilterViewModel
import com.weldaza.fma.feature.book.classes.domain.interactor.param.GetClassesMultiLocation
import com.weldaza.fma.feature.book.classes.domain.interactor.param.MultiLocationCache
import com.weldaza.fma.feature.book.data.ClassRepositoryImpl
import com.weldaza.fma.feature.book.domain.interactor.GetSubscriberTabs
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocationSubscriberId
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import okhttp3.OkHttpClient
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import repository.ClassRepository
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import service.ClassService

/**
 * The book tab: its tabs (over the selected location's gym settings and the site's tabs), the
 * class service (Retrofit) and repository, the classes of the selected locations and the class
 * list's filters.
 */
val bookModule = module {
    factory { GetSelectedLocationSubscriberId(get()) }
    factory { GetGymSettings(get(), get()) }
    factory { GetSubscriberTabs(get(), get(), get()) }
    // Built once, on first use, with its own OkHttpClient and a Gson converter; Retrofit throws at
    // build time if the base URL's path does not end in '/'.
    single<ClassService> {
        Retrofit.Builder()
            .baseUrl(BackendUrl.or(ClassService.DEFAULT_URL, "/"))
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ClassService::class.java)
    }
    single<ClassRepository> { ClassRepositoryImpl(get(), get(), Gson(), get()) }
    // One MultiLocationCache answers every request for LocationCache, so all its consumers share a
    // single instance.
    single<LocationCache> { MultiLocationCache(get()) }
    factory { GetSelectedIdentityUserId(get(), Gson()) }
    factory { GetClassesMultiLocation(get(), get(), get(), get()) }
    viewModel { BookFilterViewModel(get(), get(), get(), DispatcherProvider()) }
}
