package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.weldaza.fma.core.domain.ClassEntity
import kotlin.jvm.internal.Ref

internal class StatusMessageListener(
    private val isEnrollment: Ref.BooleanRef,
    private val applyLiveData: MediatorLiveData<Int>,
    private val isMobileBookingEnabled: Ref.BooleanRef,
    private val classEntity: Ref.ObjectRef<ClassEntity>,
    private val viewModel: ClassDetailViewModel,
    private val isFitmetrix: Ref.BooleanRef,
) {
    fun onEnrollmentChanged(enrollment: Boolean) {
        // Store the new flag first, then rebuild the message from it and the values currently held
        // in the other refs and the view model.
        isEnrollment.element = enrollment
        applyLiveData.value = getStatusMessage(
            isEnrollment,
            isMobileBookingEnabled,
            classEntity,
            viewModel,
            isFitmetrix,
        )
    }
}
