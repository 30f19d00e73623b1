/*
 * Stores a new core-setting value in its shared ref, then recomputes the waitlist flag with the
 * class-derived values last held in the other refs; the store comes first so the recomputation
 * sees it.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.MediatorLiveData
import kotlin.jvm.internal.Ref

internal class GuestBookableSettingListener(
    private val isCoreSettingEnabled: Ref.BooleanRef,
    private val applyLiveData: MediatorLiveData<Boolean>,
    private val isClassBookable: Ref.BooleanRef,
    private val hasRemainingCapacity: Ref.BooleanRef,
    private val viewModel: ClassDetailViewModel,
) {
    fun onCoreSettingChanged(enabled: Boolean) {
        isCoreSettingEnabled.element = enabled
        applyLiveData.value = shouldShowWaitlist(
            isCoreSettingEnabled,
            isClassBookable,
            hasRemainingCapacity,
            viewModel,
        )
    }
}
