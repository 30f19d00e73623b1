package com.weldaza.fma.feature.checkout.di

import com.lorrenor.consplat.networking.ConsPlatClient
import com.lorrenor.consplat.networking.createHttpClient
import org.koin.dsl.module

/**
 * The cart's ConsPlat side: the HttpClient, made with the auth tokens given as the Koin properties
 * "accessToken" and "refreshToken" (empty when not given), and the ConsPlatClient on it.
 */
val cartModule = module {
    single { createHttpClient(getProperty("accessToken", ""), getProperty("refreshToken", "")) }
    single { ConsPlatClient(get(), "8.1.1", ConsPlatClient.ConsplatEnvironment.PRODUCTION) }
}
