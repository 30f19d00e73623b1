/*
 * Updates two shared flags from a loaded class and then recomputes the waitlist flag. The boolean
 * refs are holders passed in from outside, so anything else holding the same refs sees these
 * writes.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.weldaza.fma.core.domain.BookingState2
import com.weldaza.fma.core.domain.ClassEntity
import kotlin.jvm.internal.Ref

internal class GuestBookableClassListener(
    private val isClassBookable: Ref.BooleanRef,
    private val hasRemainingCapacity: Ref.BooleanRef,
    private val applyLiveData: MediatorLiveData<Boolean>,
    private val isCoreSettingEnabled: Ref.BooleanRef,
    private val viewModel: ClassDetailViewModel,
) {
    fun updateFromClass(classEntity: ClassEntity) {
        val updatedBookable = classEntity.bookabilityState is BookingState2.Limit ||
            classEntity.bookabilityState is BookingState2.Closed
        isClassBookable.element = updatedBookable

        val reserved = classEntity.bookabilityState as? BookingState2.Reserved
        // Capacity is true only for a Reserved state with at least one place left; remaining 0 or
        // any other state gives false.
        hasRemainingCapacity.element = reserved != null && reserved.remaining > 0

        // Both refs are written before this call, so shouldShowWaitlist reads this class's values.
        applyLiveData.value = shouldShowWaitlist(
            isCoreSettingEnabled,
            isClassBookable,
            hasRemainingCapacity,
            viewModel,
        )
    }
}
