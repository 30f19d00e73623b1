package com.weldaza.fma.feature.staff.di

import app.api.contracts.StaffRepository
import com.weldaza.fma.feature.staff.StaffDetailViewModel
import com.weldaza.fma.feature.staff.data.StaffRepositoryImpl
import com.weldaza.fma.feature.staff.data.StaffService
import com.weldaza.fma.feature.staff.domain.interactor.GetAllStaff
import com.weldaza.fma.feature.staff.domain.interactor.GetStaff
import com.weldaza.fma.feature.staff.domain.interactor.GetStaffForAppointmentType
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * Staff: the staff service on the app's HttpClient, the repository over it and the Room cache,
 * and the use cases over the repository.
 */
val staffModule = module {
    single { StaffService(get()) }
    single<StaffRepository> { StaffRepositoryImpl(get(), get()) }
    factory { GetStaff(get()) }
    factory { GetAllStaff(get(), get()) }
    factory { GetStaffForAppointmentType(get(), get()) }
    viewModel { StaffDetailViewModel(get()) }
}
