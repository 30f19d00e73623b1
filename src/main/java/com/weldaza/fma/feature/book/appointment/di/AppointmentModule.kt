/*
 * Registers with Koin the interactor and view models used by the appointment booking screens. The
 * factory creates a new GetSubscriberClientHasRequiredInfo each time one is resolved. Each get()
 * resolves a constructor argument by its type from the loaded modules.
 */
package com.weldaza.fma.feature.book.appointment.di

import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.AppointmentAddOnViewModel
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.AppointmentSummaryViewModel
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/** The appointment booking screens' view models, over the app's cart. */
val appointmentModule = module {
    // factory, not single, so no instance is shared between resolutions.
    factory { GetSubscriberClientHasRequiredInfo() }
    // All three arguments must be registered in some loaded module, or creating the view model
    // fails.
    viewModel { AppointmentSummaryViewModel(get(), get(), get()) }
    viewModel { AppointmentAddOnViewModel(get(), get()) }
}
