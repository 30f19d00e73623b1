/*
 * Fetches the gym settings and the selected and primary subscriber profiles when the fragment is
 * created. It passes all three to the subclass's updateProfile once the fragment is resumed.
 * Dependencies are resolved lazily from Koin through property delegates. The three loads run
 * concurrently as async children of lifecycleScope, so they are cancelled when the fragment's
 * lifecycle is destroyed. Subclasses supply only updateProfile.
 */
package com.weldaza.fma.views.fragments

import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import com.weldaza.fma.core.domain.GymSettings
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import com.weldaza.fma.feature.profile.domain.interactor.GetPrimarySubscriberClientProfile
import com.weldaza.fma.feature.profile.domain.interactor.GetSelectedSubscriberClientProfile
import com.weldaza.fma.feature.profile.domain.interactor.GetSubscriberCreditCard
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * Abstract profile fragment that loads the data required to update its profile views.
 */
@StabilityInferred(parameters = 0)
abstract class ProfileAbstractFragment : BaseFragment() {

    /**
     * `by inject` is lazy: Koin resolves the instance the first time the property is read, here
     * inside the coroutine, not at construction.
     */
    private val getSelectedSubscriberClientProfile: GetSelectedSubscriberClientProfile by
        KoinJavaComponent.inject<GetSelectedSubscriberClientProfile>(GetSelectedSubscriberClientProfile::class.java)

    private val getPrimarySubscriberClientProfile: GetPrimarySubscriberClientProfile by
        KoinJavaComponent.inject<GetPrimarySubscriberClientProfile>(GetPrimarySubscriberClientProfile::class.java)

    private val getSubscriberCreditCard: GetSubscriberCreditCard by
        KoinJavaComponent.inject<GetSubscriberCreditCard>(GetSubscriberCreditCard::class.java)

    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId by
        KoinJavaComponent.inject<GetSelectedSubscriberClientId>(GetSelectedSubscriberClientId::class.java)

    private val getGymSettings: GetGymSettings by
        KoinJavaComponent.inject<GetGymSettings>(GetGymSettings::class.java)

    /**
     * This is called at most once per onCreate, on the main dispatcher, with all three values
     * already loaded.
     */
    protected abstract fun updateProfile(
        gymSettings: GymSettings,
        selectedSubscriberClientProfile: SubscriberClientProfile,
        primarySubscriberClientProfile: SubscriberClientProfile)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Load gym settings and both profiles in parallel once on creation.
        lifecycleScope.launch {
            val gymSettingsDeferred = async {
                // Suspends until the settings flow emits, takes that first value and then stops
                // collecting.
                getGymSettings.execute().first()
            }
            val selectedSubscriberClientProfileDeferred = async {
                getSelectedSubscriberClientProfile()
            }
            val primarySubscriberClientProfileDeferred = async {
                getPrimarySubscriberClientProfile()
            }
            // Update the profile views only when the fragment is resumed.
            whenResumed {
                // If any of the three loads throws, await rethrows the failure, the launched
                // coroutine fails and updateProfile is not called. If the fragment leaves the
                // resumed state while waiting, the block pauses until it resumes again.
                updateProfile(
                    gymSettingsDeferred.await(),
                    selectedSubscriberClientProfileDeferred.await(),
                    primarySubscriberClientProfileDeferred.await()
                )
            }
        }
    }
}
