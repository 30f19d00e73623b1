package com.weldaza.fma.feature.profile.di

import com.google.gson.Gson
import com.weldaza.fma.core.data.AbuseReportRepositoryImpl
import com.weldaza.fma.core.data.remote.service.ReviewsService
import com.weldaza.fma.core.domain.interactor.GetBlockedReviewIds
import com.weldaza.fma.feature.profile.ProfileScheduleViewModel
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetPrimarySubscriberClientProfile
import com.weldaza.fma.feature.profile.domain.interactor.GetProfileScheduleVisits
import com.weldaza.fma.feature.profile.domain.interactor.GetReviews
import com.weldaza.fma.feature.profile.domain.interactor.GetSubscriberClientCheckInId
import com.weldaza.fma.feature.profile.domain.interactor.GetSelectedSubscriberClientProfile
import com.weldaza.fma.feature.profile.domain.interactor.GetSubscriberCreditCard
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import repository.AbuseReportRepository

/**
 * The profile: the schedule of visits with their reviews, cancelling, and the reported reviews.
 */
val profileModule = module {
    single { ReviewsService(get()) }
    single<AbuseReportRepository> { AbuseReportRepositoryImpl(get()) }
    single { GetBlockedReviewIds(get(), get()) }
    single { GetReviews(get()) }
    single { CancelClass(get()) }
    factory { GetSubscriberClientCheckInId(get(), get(), get()) }
    factory { GetProfileScheduleVisits(get(), get(), get(), get(), get(), get()) }
    viewModel { ProfileScheduleViewModel(get(), get()) }
    factory { GetSelectedSubscriberClientProfile(get(), get(), get()) }
    factory { GetPrimarySubscriberClientProfile(get(), Gson(), get(), get()) }
    factory { GetSubscriberCreditCard() }
}
