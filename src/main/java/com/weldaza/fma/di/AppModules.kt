package com.weldaza.fma.di

import com.weldaza.fma.feature.home.di.homeModule
import com.weldaza.fma.feature.location.di.locationModule
import com.weldaza.fma.feature.book.di.classBookingModule
import com.weldaza.fma.core.di.coreModule
import com.weldaza.fma.feature.book.di.bookModule
import com.weldaza.fma.feature.book.appointment.di.appointmentModule
import com.weldaza.fma.feature.buy.paymentModule
import com.weldaza.fma.feature.checkout.di.cartModule
import com.weldaza.fma.feature.navigation.navigationModule
import com.weldaza.fma.feature.staff.di.staffModule
import com.weldaza.fma.feature.profile.di.profileModule

/**
 * Every Koin module of the app, started by [com.weldaza.fma.Application]. Each area adds its
 * module here.
 */
val appModules = listOf(
    coreModule,
    locationModule,
    navigationModule,
    cartModule,
    paymentModule,
    staffModule,
    bookModule,
    classBookingModule,
    appointmentModule,
    homeModule,
    profileModule,
)
