/*
 * Registers with Koin the POS checkout view model, whose three constructor arguments are found by
 * type, along with its use cases and one shared FTC screenshot manager.
 */
package com.weldaza.fma.feature.buy

import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedConnectUserId
import com.weldaza.fma.feature.ftc.FTCContractScreenshotManager
import com.weldaza.fma.feature.profile.domain.interactor.PurgePasses
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/** The POS checkout and its use cases. */
val paymentModule = module {
    factory { PurgePasses() }
    factory { GetSelectedConnectUserId() }
    single { FTCContractScreenshotManager() }
    viewModel { PosCheckoutViewModel(get(), get(), get()) }
}
