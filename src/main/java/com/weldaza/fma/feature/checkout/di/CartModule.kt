package com.weldaza.fma.feature.checkout.di

import app.sales.api.SalesApi
import com.weldaza.fma.feature.checkout.thirdparty.ThirdPartyPaymentHandler
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedConnectUserId
import com.weldaza.fma.views.viewmodels.CheckoutViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.core.module.dsl.viewModel
import authevents.AuthEventBus
import com.galrelor.data.services.LorrenorAuth
import com.lorrenor.consplat.networking.ConsPlatClient
import com.lorrenor.consplat.networking.createHttpClient
import com.weldaza.fma.feature.checkout.CartRepositoryImpl
import com.weldaza.fma.feature.checkout.ConnectCartServiceImpl
import com.weldaza.fma.feature.checkout.ConsPlatCartServiceImpl
import com.weldaza.fma.feature.checkout.interfaces.CartRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.dsl.module

/**
 * The cart's ConsPlat side: the HttpClient, made with the auth tokens given as the Koin properties
 * "accessToken" and "refreshToken" (empty when not given), and the ConsPlatClient on it; the
 * signed-in user's credentials over the app's token store; the cart repository over the connect
 * (Sales) and ConsPlat cart services; the checkout screen's view model.
 */
val cartModule = module {
    single { createHttpClient(getProperty("accessToken", ""), getProperty("refreshToken", "")) }
    single { ConsPlatClient(get(), "8.1.1", ConsPlatClient.ConsplatEnvironment.PRODUCTION) }
    single { LorrenorAuth(get(), get()) }
    single { AuthEventBus(get(), get(), CoroutineScope(SupervisorJob() + Dispatchers.IO)) }
    single<CartRepository> {
        CartRepositoryImpl(ConnectCartServiceImpl(SalesApi), ConsPlatCartServiceImpl(), CoroutineScope(SupervisorJob() + Dispatchers.IO))
    }
    viewModel { CheckoutViewModel(get(), GetSelectedConnectUserId(), ThirdPartyPaymentHandler(), androidApplication()) }
}
