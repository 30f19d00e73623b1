package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.feature.profile.presentation.ValidationField
import com.weldaza.fma.feature.profile.presentation.ValidationResult

/**
 * Checks one profile field. STRICT checks the value against everything the site allows, LENIENT
 * only that a required value is there.
 */
interface ProfileFieldValidator<T> {
    suspend fun validate(field: ValidationField<T>, mode: ValidationMode): ValidationResult

    enum class ValidationMode { STRICT, LENIENT }
}
