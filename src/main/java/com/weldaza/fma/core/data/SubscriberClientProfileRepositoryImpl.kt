/*
 * Reads and writes a subscriber's client profile for one identity user at one site, using a remote
 * user service and a local DAO cache, and passes liability-waiver signing on to a location
 * service. The FetchOptions value picks the read path: cache only, network only, or cache with a
 * network fallback when no option is given. Network reads and successful updates write the domain
 * profile back to the cache, so later cache reads return it.
 */
package com.weldaza.fma.core.data

import com.weldaza.fma.core.data.cache.CacheResult
import com.weldaza.fma.core.data.cache.SubscriberUserProfileDao
import com.weldaza.fma.core.data.cache.entities.SubscriberClientProfileEntity
import com.weldaza.fma.core.data.cache.toCacheResult
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.profile.presentation.WaiverSignature
import connect.ConnectUserService
import app.api.contracts.FetchOptions
import app.api.contracts.SubscriberClientProfileRepository
import kotlinx.coroutines.suspendCancellableCoroutine
import location.MbLocationService
import app.mapper.toProfile
import app.mapper.toUserProfile
import data.mapping.ApiErrorFactory
import data.mapping.ResponseUnwrapper
import data.mapping.toUserDomain

class SubscriberClientProfileRepositoryImpl(
    private val connectUserService: ConnectUserService,
    private val cache: SubscriberUserProfileDao,
    private val mbLocationService: MbLocationService
) : SubscriberClientProfileRepository {

    private suspend fun getSubscriberClientProfileCache(
        identityUserId: IdentityUserId,
        siteId: SiteId
    ): CacheResult<SubscriberClientProfileEntity?> {
        // The DAO row is keyed by the raw identity user id and site id strings; toCacheResult lets
        // callers tell a usable hit from a miss or an expired entry.
        return cache.getSubscriberUserProfile(identityUserId.value, siteId.value).toCacheResult()
    }

    private suspend fun getSubscriberClientProfileNetwork(
        identityUserId: IdentityUserId,
        siteId: SiteId,
        skipCache: Boolean
    ): SubscriberClientProfile? {
        val response = connectUserService.getUserProfile(
            siteId = siteId.value,
            lang = siteId.value,
            userIds = identityUserId.value
        )

        // If unwrapping yields no profile, the method returns null before mapping and leaves the
        // cache untouched.
        val userProfile = ResponseUnwrapper.unwrap(response) ?: return null
        val domainProfile = userProfile.toUserDomain(
            identityUserId = identityUserId,
            siteId = siteId
        )

        // skipCache true gives a one-off fresh read that leaves the stored profile as it was;
        // false stores the result so the next cache read returns it.
        if (!skipCache) {
            cache.storeSubscriberUserProfile(domainProfile)
        }
        return domainProfile
    }

    override suspend fun getSubscriberClientProfile(
        identityUserId: IdentityUserId,
        siteId: SiteId,
        source: FetchOptions?
    ): SubscriberClientProfile? {
        return when (source) {
            is FetchOptions.CacheFirst -> {
                val entity = getSubscriberClientProfileCache(identityUserId, siteId)
                // Cache only: a miss or an expired entry yields null here and never starts a
                // network request.
                if (entity is CacheResult.Success) entity.data?.toProfile() else null
            }

            is FetchOptions.RefreshMode -> {
                getSubscriberClientProfileNetwork(identityUserId, siteId, false)
            }

            is FetchOptions.CachePolicy -> {
                getSubscriberClientProfileNetwork(identityUserId, siteId, source.skipCache)
            }

            // No source given: read the cache and fall back to the network
            null -> {
                // A Success whose data is null returns null with no network call; only Miss and
                // Expired fall back to the network, which then refreshes the cache.
                when (val entity = getSubscriberClientProfileCache(identityUserId, siteId)) {
                    is CacheResult.Success -> entity.data?.toProfile()

                    is CacheResult.Miss,
                    is CacheResult.Expired -> {
                        getSubscriberClientProfileNetwork(identityUserId, siteId, false)
                    }
                }
            }
        }
    }

    override suspend fun updateSubscriberClientProfile(subscriberClientProfile: SubscriberClientProfile) {
        val userProfile = subscriberClientProfile.toUserProfile()
        val response = connectUserService.updateUserProfile(
            userProfile = userProfile,
            siteId = subscriberClientProfile.siteId.value,
            lang = subscriberClientProfile.siteId.value,
            userId = subscriberClientProfile.identityUserId.value
        )
        // The cache is written only after the server accepts the update, so a failed request
        // throws and the stored profile stays unchanged.
        if (!response.isSuccessful) {
            throw ApiErrorFactory.create(response.d(), response.b())
        } else {
            cache.storeSubscriberUserProfile(subscriberClientProfile)
        }
    }

    override suspend fun signLiabilityWaiver(
        subscriberClientId: SubscriberClientId,
        pendingLiabilityWaiverSignature: WaiverSignature
    ) {
        // The caller suspends until one of the callbacks resumes this continuation; being
        // cancellable, cancelling the caller ends the wait.
        suspendCancellableCoroutine<Unit> { continuation ->
            mbLocationService.signLiabilityWaiver(
                pendingLiabilityWaiverSignature.waiverId,
                pendingLiabilityWaiverSignature.signer.value,
                subscriberClientId.value,
                WaiverSuccessCallback(continuation),
                WaiverFailureCallback(continuation)
            )
        }
    }
}
